/*
 * Checks that PrintUtil.checkGutsFile pads a PDF with an odd page count to an even count in place,
 * and leaves a file with an even count untouched.
 */
package de.lansano.pdf4eclipse.util;

import static org.junit.Assert.assertEquals;

import de.lansano.pdf4eclipse.tests.Fixture;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

public class PrintUtilTest {

	@Test
	public void anOddGutsFileGetsABlankPageOfTheFirstPagesSizeAndAnEvenOneStays() throws Exception {
		File odd = Fixture.pdf(3, true);
		File even = Fixture.pdf(4, true);
		// The length is saved so the last assertion can show the even file was not rewritten.
		long length = even.length();
		PrintUtil.checkGutsFile(odd.getPath());
		PrintUtil.checkGutsFile(even.getPath());

		PDDocument document = PDDocument.load(odd);
		assertEquals(4, document.getNumberOfPages());
		// Index 3 is the added fourth page, and its width must be 792, the same as the fixture's
		// first page.
		assertEquals(792, ((PDPage) document.getDocumentCatalog().getAllPages().get(3)).findMediaBox().getWidth(), 0);
		document.close();
		assertEquals(length, even.length());
	}
}
