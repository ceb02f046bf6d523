/*
 * Builds the outline tree one node at a time. Each Bookmark keeps its label and destination, and
 * when it has a parent it appends itself to that parent's children, so children keep the order in
 * which they were built.
 */
package de.lansano.pdf4eclipse.model.base;

import de.lansano.pdf4eclipse.model.IOutlineNode;
import de.lansano.pdf4eclipse.model.IPDFDestination;

import java.util.ArrayList;
import java.util.List;

/**
 * An outline node built from a renderer's bookmarks; a node adds itself to its parent's children.
 */
public class Bookmark implements IOutlineNode {

	private final Bookmark parent;
	private final String label;
	private final IPDFDestination destination;
	private final List<IOutlineNode> children = new ArrayList<IOutlineNode>();

	public Bookmark(Bookmark parent, String label, IPDFDestination destination) {
		this.parent = parent;
		this.label = label;
		this.destination = destination;
		// A null parent makes a root. Its children are the rows the outline viewer shows at top
		// level.
		if (parent != null)
			parent.children.add(this);
	}

	public String getLabel() {
		return label;
	}

	public IOutlineNode getParent() {
		return parent;
	}

	public IOutlineNode[] getChildren() {
		return children.toArray(new IOutlineNode[children.size()]);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public IPDFDestination getDestination() {
		return destination;
	}

}
