package de.lansano.pdf4eclipse.editors;

import de.lansano.pdf4eclipse.Activator;
import de.lansano.pdf4eclipse.model.IPDFDestination;
import de.lansano.pdf4eclipse.model.IPDFFile;
import de.lansano.pdf4eclipse.model.IPDFLinkAnnotation;
import de.lansano.pdf4eclipse.model.IPDFPage;
import de.lansano.pdf4eclipse.model.jpedal.JPedalPDFFile;
import de.lansano.pdf4eclipse.model.sun.SunPDFFile;
import de.lansano.pdf4eclipse.preferences.PreferenceConstants;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Shows one page of a PDF file at a time, scaled to the width of the editor. The file is checked every second
 * and reloaded when it has changed. Scroll offsets are pixels of the rendered page image from its top.
 */
public class PDFEditor extends EditorPart {

	private static final int CHECK_INTERVAL = 1000;
	private static final int LINE = 20;

	private File file;
	private long lastModified;
	private long length;
	private IPDFFile pdfFile;
	private IPDFPage page;
	private int offset = 0;
	private Image image = null;
	private Canvas canvas;
	private Label pageLabel;
	private PDFOutlinePage outlinePage = null;

	private final Runnable fileCheck = new Runnable() {
		public void run() {
			if (canvas.isDisposed())
				return;
			checkFile();
			canvas.getDisplay().timerExec(CHECK_INTERVAL, this);
		}
	};

	/**
	 * Opens a file with the renderer of the PDF_RENDERER preference: "2" JPedal; "3" Sun, or JPedal where Sun
	 * fails to open the file or to render its first page; otherwise Sun.
	 */
	public static IPDFFile open(File file) throws IOException {
		String renderer = Activator.getDefault().getPreferenceStore().getString(PreferenceConstants.PDF_RENDERER);
		if ("2".equals(renderer))
			return new JPedalPDFFile(file);
		if (!"3".equals(renderer))
			return new SunPDFFile(file);
		try {
			IPDFFile sun = new SunPDFFile(file);
			sun.getPage(1).getImage(100, 100);
			return sun;
		} catch (Exception e) {
			return new JPedalPDFFile(file);
		}
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		if (input instanceof IURIEditorInput)
			file = new File(((IURIEditorInput) input).getURI());
		else if (input instanceof IPathEditorInput)
			file = ((IPathEditorInput) input).getPath().toFile();
		else
			throw new PartInitException("Not a file: " + input.getName());
		lastModified = file.lastModified();
		length = file.length();
		try {
			pdfFile = open(file);
		} catch (IOException e) {
			throw new PartInitException("Cannot open " + file, e);
		}
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout());
		Composite bar = new Composite(parent, SWT.NONE);
		bar.setLayout(new RowLayout());
		Button back = new Button(bar, SWT.PUSH);
		back.setText("<");
		back.addListener(SWT.Selection, e -> showPage(page.getPageNumber() - 1));
		pageLabel = new Label(bar, SWT.NONE);
		Button forward = new Button(bar, SWT.PUSH);
		forward.setText(">");
		forward.addListener(SWT.Selection, e -> showPage(page.getPageNumber() + 1));
		if (getEditorInput() instanceof PDFEditorInput) {
			Button settings = new Button(bar, SWT.PUSH);
			settings.setText("Settings");
			settings.addListener(SWT.Selection, e -> new SettingsDialog(getSite().getShell(), getEditorInput()).open());
		}

		canvas = new Canvas(parent, SWT.V_SCROLL | SWT.DOUBLE_BUFFERED);
		canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		canvas.addListener(SWT.Paint, e -> {
			if (image != null)
				e.gc.drawImage(image, 0, -offset);
		});
		canvas.addListener(SWT.Resize, e -> render());
		canvas.addListener(SWT.MouseVerticalWheel, e -> {
			e.doit = false;
			scroll(-e.count * LINE);
		});
		canvas.addListener(SWT.MouseUp, e -> {
			if (e.button == 1)
				clickAt(e.x, e.y + offset);
		});
		canvas.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
				e.doit = false;
		});
		canvas.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.PAGE_DOWN || e.keyCode == SWT.ARROW_RIGHT)
				showPage(page.getPageNumber() + 1);
			else if (e.keyCode == SWT.PAGE_UP || e.keyCode == SWT.ARROW_LEFT)
				showPage(page.getPageNumber() - 1);
			else if (e.keyCode == SWT.ARROW_DOWN)
				scroll(LINE);
			else if (e.keyCode == SWT.ARROW_UP)
				scroll(-LINE);
		});
		canvas.getVerticalBar().addListener(SWT.Selection, e -> {
			offset = canvas.getVerticalBar().getSelection();
			canvas.redraw();
		});
		showPage(1);
		canvas.getDisplay().timerExec(CHECK_INTERVAL, fileCheck);
	}

	public IPDFFile getPDFFile() {
		return pdfFile;
	}

	/**
	 * The page shown, whose last image is the one on screen.
	 */
	public IPDFPage getPage() {
		return page;
	}

	public int getPageNumber() {
		return page.getPageNumber();
	}

	/**
	 * Shows a page from its top; a number outside the file is ignored.
	 */
	public void showPage(int pageNumber) {
		if (pageNumber < 1 || pageNumber > pdfFile.getNumPages())
			return;
		page = pdfFile.getPage(pageNumber);
		offset = 0;
		pageLabel.setText("Page " + pageNumber + " / " + pdfFile.getNumPages());
		pageLabel.getParent().layout();
		render();
	}

	/**
	 * Moves the view down (positive) or up, stopping at the page's edge. With pseudo-continuous scrolling a
	 * move down from the bottom edge shows the next page from its top, and a move up from the top edge the
	 * previous page from its bottom.
	 */
	public void scroll(int pixels) {
		boolean continuous = Activator.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PSEUDO_CONTINUOUS_SCROLLING);
		int pageNumber = page.getPageNumber();
		if (continuous && pixels > 0 && offset == maxOffset() && pageNumber < pdfFile.getNumPages()) {
			showPage(pageNumber + 1);
		} else if (continuous && pixels < 0 && offset == 0 && pageNumber > 1) {
			showPage(pageNumber - 1);
			offset = maxOffset();
			updateScrollBar();
		} else {
			offset += pixels;
			updateScrollBar();
		}
	}

	/**
	 * Follows the link of the page shown at a point of its image, if there is one.
	 */
	public void clickAt(int x, int y) {
		for (IPDFLinkAnnotation link : page.getAnnotations()) {
			if (page.pdf2ImageCoordinates(link.getPosition()).contains(x, y)) {
				showDestination(link.getDestination());
				return;
			}
		}
	}

	/**
	 * Shows the page of a GoTo destination, or hands a URL to the input's RefreshListener where it has one,
	 * else to the system's browser.
	 */
	void showDestination(IPDFDestination destination) {
		if (destination.getType() == IPDFDestination.TYPE_GOTO) {
			IPDFPage target = destination.getPage(pdfFile);
			if (target != null)
				showPage(target.getPageNumber());
		} else if (getEditorInput() instanceof PDFEditorInput && ((PDFEditorInput) getEditorInput()).getRefreshListener() != null) {
			((PDFEditorInput) getEditorInput()).getRefreshListener().displayUrl(destination.getURL());
		} else {
			SettingsDialog.openUrl(destination.getURL());
		}
	}

	/**
	 * Reloads the file when its time or length has changed. A file that cannot be read (its writer may not be
	 * done) is tried again at the next check.
	 */
	private void checkFile() {
		long modified = file.lastModified();
		long size = file.length();
		if (modified == lastModified && size == length)
			return;
		try {
			pdfFile.reload();
		} catch (Exception e) {
			return;
		}
		lastModified = modified;
		length = size;
		showPage(Math.min(page.getPageNumber(), pdfFile.getNumPages()));
		if (outlinePage != null)
			outlinePage.refresh();
	}

	/**
	 * Renders the page at the canvas's width; nothing while the canvas has no size.
	 */
	private void render() {
		if (image != null)
			image.dispose();
		image = null;
		int width = canvas.getClientArea().width;
		if (width > 0)
			image = new Image(canvas.getDisplay(), toImageData(page.getImage(width, Math.round(width * page.getHeight() / page.getWidth()))));
		updateScrollBar();
	}

	private int maxOffset() {
		return image == null ? 0 : Math.max(0, image.getBounds().height - canvas.getClientArea().height);
	}

	private void updateScrollBar() {
		offset = Math.max(0, Math.min(offset, maxOffset()));
		int height = image == null ? 0 : image.getBounds().height;
		int thumb = Math.min(height, canvas.getClientArea().height);
		ScrollBar bar = canvas.getVerticalBar();
		bar.setValues(offset, 0, Math.max(height, 1), Math.max(thumb, 1), LINE, Math.max(thumb, 1));
		canvas.redraw();
	}

	static ImageData toImageData(BufferedImage bufferedImage) {
		int width = bufferedImage.getWidth();
		ImageData data = new ImageData(width, bufferedImage.getHeight(), 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		int[] row = new int[width];
		for (int y = 0; y < data.height; y++) {
			bufferedImage.getRGB(0, y, width, 1, row, 0, width);
			data.setPixels(0, y, width, row, 0);
		}
		return data;
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			outlinePage = new PDFOutlinePage(this);
			return adapter.cast(outlinePage);
		}
		return super.getAdapter(adapter);
	}

	public void setFocus() {
		canvas.setFocus();
	}

	public void dispose() {
		if (image != null)
			image.dispose();
		if (pdfFile != null)
			pdfFile.close();
		super.dispose();
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

}
