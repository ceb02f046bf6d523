/*
 * Open PDF document: page count, pages by number, outline tree, reload and close.
 */
package de.lansano.pdf4eclipse.model;

import java.io.IOException;

public interface IPDFFile  {
    int getNumPages();
    IOutlineNode getOutline() throws IOException;
    void reload() throws IOException;
    IPDFPage getPage(int pageNum);
    void close();
}
