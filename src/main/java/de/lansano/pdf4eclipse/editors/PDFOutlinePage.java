/*
 * Shows the bookmarks of the editor's PDF as a tree and sends the destination of a selected node
 * back to the editor. createControl installs providers that read IOutlineNode objects and then
 * calls refresh, which makes the file's outline root the viewer input. The editor calls refresh
 * again after each reload of its file, so the tree follows the file.
 */
package de.lansano.pdf4eclipse.editors;

import de.lansano.pdf4eclipse.model.IOutlineNode;

import java.io.IOException;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The bookmarks of a PDFEditor's file; selecting one shows its page.
 */
public class PDFOutlinePage extends ContentOutlinePage {

	private final PDFEditor editor;

	PDFOutlinePage(PDFEditor editor) {
		this.editor = editor;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		getTreeViewer().setContentProvider(new ITreeContentProvider() {
			// The input is the outline's root node, which is not shown itself; its children are
			// the top-level rows.
			public Object[] getElements(Object input) {
				return ((IOutlineNode) input).getChildren();
			}

			public Object[] getChildren(Object element) {
				return ((IOutlineNode) element).getChildren();
			}

			public Object getParent(Object element) {
				return ((IOutlineNode) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return ((IOutlineNode) element).hasChildren();
			}
		});
		getTreeViewer().setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((IOutlineNode) element).getLabel();
			}
		});
		refresh();
	}

	/**
	 * Reads the bookmarks anew, e.g. after the file was reloaded; the old ones stay where they cannot be read.
	 */
	void refresh() {
		Control control = getControl();
		// The editor can call refresh before createControl has run or after the view was closed;
		// both cases are skipped.
		if (control == null || control.isDisposed())
			return;
		try {
			getTreeViewer().setInput(editor.getPDFFile().getOutline());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		IOutlineNode node = (IOutlineNode) ((IStructuredSelection) event.getSelection()).getFirstElement();
		// An empty selection or a node with no destination leaves the editor's page unchanged.
		if (node != null && node.getDestination() != null)
			editor.showDestination(node.getDestination());
	}

}
