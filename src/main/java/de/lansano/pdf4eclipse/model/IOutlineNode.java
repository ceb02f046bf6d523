/*
 * Tree node of a document outline: a label, parent and child links, and a target destination.
 */
package de.lansano.pdf4eclipse.model;

public interface IOutlineNode {
    String getLabel();
    IOutlineNode getParent();
    IOutlineNode[] getChildren();
    boolean hasChildren();
    IPDFDestination getDestination();
}
