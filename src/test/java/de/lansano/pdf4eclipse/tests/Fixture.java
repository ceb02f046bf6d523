package de.lansano.pdf4eclipse.tests;

import com.dvo.cookn.core.service.ServiceFactory;
import com.dvo.cookn.core.service.SocialService;

import de.lansano.pdf4eclipse.oneflow.Order;
import de.lansano.pdf4eclipse.oneflow.OrderData;
import de.lansano.pdf4eclipse.oneflow.OrderItem;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.oneflow.ShipTo;
import de.lansano.pdf4eclipse.oneflow.Shipment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * What the ordering tests share: PDFs of their own, an order as a caller holds it, what the
 * stand-ins received, and dialogs worked while they block.
 */
public class Fixture {

	public interface Action {
		void run(Shell shell) throws Exception;
	}

	/** The order form's required fields as a person fills them, in the form's order. */
	public static final String[][] ADDRESS = { { "First", "Ann" }, { "Last", "Lee" }, { "Address 1", "1 Main St" },
			{ "City", "Springfield" }, { "State/Province", "IL" }, { "Zip Code", "62701" }, { "Email", "ann@example.com" },
			{ "Phone", "555-0100" } };

	/** A new PDF of letter-size pages, each saying its number. */
	public static File pdf(int pages, boolean landscape) throws Exception {
		File file = File.createTempFile("cookbook", ".pdf");
		file.deleteOnExit();
		PDDocument document = new PDDocument();
		for (int i = 0; i < pages; i++) {
			PDPage page = new PDPage(landscape ? new PDRectangle(792, 612) : PDPage.PAGE_SIZE_LETTER);
			document.addPage(page);
			PDPageContentStream content = new PDPageContentStream(document, page);
			content.beginText();
			content.setFont(PDType1Font.HELVETICA, 24);
			content.moveTextPositionByAmount(72, 500);
			content.drawString("Page " + (i + 1));
			content.endText();
			content.close();
		}
		document.save(file);
		document.close();
		return file;
	}

	public static int pages(String file) throws Exception {
		PDDocument document = PDDocument.load(file);
		int pages = document.getNumberOfPages();
		document.close();
		return pages;
	}

	/**
	 * Once the dialog with the title opens, works it with the action and closes it where the
	 * action left it open; when the opener has returned, throws what the action threw.
	 */
	public static void work(String title, Action action, Runnable opener) {
		Throwable[] thrown = new Throwable[1];
		UI.whenOpen(title, shell -> {
			try {
				action.run(shell);
			} catch (Throwable t) {
				thrown[0] = t;
			} finally {
				if (!shell.isDisposed()) {
					shell.close();
				}
			}
		});
		opener.run();
		if (thrown[0] != null) {
			throw new AssertionError(thrown[0]);
		}
	}

	/** Fills the order form's address, email and phone, and asks for the shipping rates. */
	public static void address(Shell shell) {
		for (String[] field : ADDRESS) {
			((Text) UI.next(shell, field[0])).setText(field[1]);
		}
		UI.click(UI.find(shell, Button.class, "Calculate Shipping"));
	}

	/** An order of one book to Ann Lee as a caller holds it, with its guts and cover files. */
	public static OrderWrapper order(String email, String coverType, File guts, File cover) {
		ShipTo shipTo = new ShipTo();
		shipTo.setName("Ann Lee");
		shipTo.setAddress1("1 Main St");
		shipTo.setTown("Springfield");
		shipTo.setState("IL");
		shipTo.setPostcode("62701");
		shipTo.setIsoCountry("USA");
		Shipment shipment = new Shipment();
		shipment.setShipTo(shipTo);
		OrderItem item = new OrderItem();
		item.setQuantity(1);
		OrderData data = new OrderData();
		data.setSourceOrderId(email);
		data.setShipments(new Shipment[] { shipment });
		data.setItems(new OrderItem[] { item });
		OrderWrapper wrapper = new OrderWrapper();
		wrapper.setOrder(new Order());
		wrapper.getOrder().setOrderData(data);
		wrapper.setFirstName("Ann");
		wrapper.setLastName("Lee");
		wrapper.setAddress1("1 Main St");
		wrapper.setAddress2("");
		wrapper.setCountryName("United States");
		wrapper.setEmail(email);
		wrapper.setCoverType(coverType);
		wrapper.setGutsFileName(guts.getPath());
		wrapper.setCoverFileName(cover.getPath());
		wrapper.setTotalCost(53.75);
		return wrapper;
	}

	public static SocialService social() {
		return ServiceFactory.getInstance().getSocialService();
	}

	/** The order the social service stand-in placed last, as JSON text. */
	public static String lastOrder() {
		return social().getOrders().get(social().getOrders().size() - 1).toString();
	}

	/** How many OneFlow orders the order-log stand-in was sent. */
	public static int oneFlowLogs() throws Exception {
		Path log = Paths.get(System.getProperty("standins.data"), "log_order5.log");
		return Files.exists(log) ? Files.readAllLines(log).size() : 0;
	}

	/** What the upload stand-in received for the order's "guts" or "cover" component. */
	public static File uploaded(String order, String part) {
		Matcher path = Pattern.compile("link/([^\"/]*_" + part + "\\.pdf)").matcher(order);
		path.find();
		return new File(System.getProperty("standins.data"), "ftp/public_html/link/" + path.group(1));
	}
}
