// Stand-in for the host's print kinds (com.dvo.cookn.fop): what a print holds, which decides the
// settings offered for it.
package com.dvo.cookn.fop;

public enum PrintType {
	MENU, SHOPPING, COOKBOOK, CHAPTER, LIST
}
