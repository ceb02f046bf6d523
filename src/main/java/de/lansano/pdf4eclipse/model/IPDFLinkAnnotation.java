/*
 * Link area on a page, given as a rectangle, together with the destination it leads to.
 */
package de.lansano.pdf4eclipse.model;

import java.awt.geom.Rectangle2D;

public interface IPDFLinkAnnotation {
    Rectangle2D getPosition();
    IPDFDestination getDestination();
}
