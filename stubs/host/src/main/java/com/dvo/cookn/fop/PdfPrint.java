// Stand-in for the host's PDF print (com.dvo.cookn.fop): the print behind a preview, known to the
// plug-in by its kind only.
package com.dvo.cookn.fop;

public class PdfPrint {

	private final PrintType printType;

	public PdfPrint(PrintType printType) {
		this.printType = printType;
	}

	public PrintType getPrintType() {
		return printType;
	}
}
