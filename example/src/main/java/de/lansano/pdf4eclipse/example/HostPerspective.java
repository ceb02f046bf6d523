package de.lansano.pdf4eclipse.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The print preview: the editor area with the Outline view beside it.
 */
public class HostPerspective implements IPerspectiveFactory {

	public static final String ID = "de.lansano.pdf4eclipse.example.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.addView(IPageLayout.ID_OUTLINE, IPageLayout.LEFT, 0.25f, layout.getEditorArea());
	}
}
