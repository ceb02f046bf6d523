/*
 * Page that renders to an image of a requested pixel size and reports its own width and height.
 * Rectangles convert between image coordinates and PDF coordinates in both directions. The page
 * also lists its link annotations.
 */
package de.lansano.pdf4eclipse.model;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public interface IPDFPage {
    BufferedImage getImage(int width, int height);
    
    int getPageNumber();
    
    float getWidth();
    
    float getHeight();
    
    Rectangle2D image2PdfCoordinates(Rectangle2D ir);

    Rectangle2D pdf2ImageCoordinates(Rectangle2D pr);

    IPDFLinkAnnotation[] getAnnotations();
}
