/*
 * Plain file-store editor input that adds nothing to FileStoreEditorInput, unlike PDFEditorInput,
 * which also carries print state.
 */
package de.lansano.pdf4eclipse.editors;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.ui.ide.FileStoreEditorInput;

public class SimplePDFEditorInput extends FileStoreEditorInput {

	public SimplePDFEditorInput(IFileStore fileStore) {
		super(fileStore);
	}

}
