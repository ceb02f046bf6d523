/*
 * Link target that is either a URL or a jump inside the document, told apart by the TYPE
 * constants; its page is resolved against a given file.
 */
package de.lansano.pdf4eclipse.model;

import java.awt.geom.Rectangle2D;

public interface IPDFDestination {
    static final int TYPE_URL = 1;
    static final int TYPE_GOTO = 2;
    
    IPDFPage getPage(IPDFFile file);
    Rectangle2D getPosition();
    int getType();
    String getURL();
}
