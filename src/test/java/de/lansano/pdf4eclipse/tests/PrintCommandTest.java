/*
 * Drives the print command end to end through the workbench's File menu, on a cookbook print
 * preview opened by the example host. Each modal question is answered as it opens, and then the
 * order form is worked. open() returns the host's refresh listener, which records what the command
 * chose: book format, cover photo and printed file name. answer() only queues a timer poll for its
 * dialog, so every answer must be queued before print(), whose menu click blocks inside those
 * dialogs. tearDown turns charges off again and closes every editor, so each test starts with no
 * preview open.
 */
package de.lansano.pdf4eclipse.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.payment.Payment;

import de.lansano.pdf4eclipse.example.Host;
import de.lansano.pdf4eclipse.example.HostRefreshListener;
import de.lansano.pdf4eclipse.util.ZenPrint;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The print command as a person runs it: File > Print Cookbook... on the cookbook print preview that
 * the example host opened.
 */
public class PrintCommandTest {

	/**
	 * Both fields are read from the active workbench window when the test instance is created, so
	 * the tests need a running workbench with a window.
	 */
	private final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	private final Shell window = page.getWorkbenchWindow().getShell();

	@After
	public void tearDown() {
		Payment.setChargesAllowed(false);
		page.closeAllEditors(false);
	}

	private HostRefreshListener open(int pages) throws Exception {
		return (HostRefreshListener) Host.openCookbook(page, Fixture.pdf(pages, false)).getRefreshListener();
	}

	private void print() {
		Menu file = item(window.getMenuBar(), "File").getMenu();
		// Show is sent before the click so that items updated on show have their current state;
		// Hide afterwards ends the menu's cycle the way a real menu would.
		file.notifyListeners(SWT.Show, new Event());
		UI.click(item(file, "Print Cookbook..."));
		file.notifyListeners(SWT.Hide, new Event());
	}

	private static MenuItem item(Menu menu, String text) {
		for (MenuItem item : menu.getItems()) {
			// Menu texts carry & mnemonics, so "&File" compares equal to "File". When nothing
			// matches, null is returned and the caller fails on it.
			if (item.getText().replace("&", "").equals(text)) {
				return item;
			}
		}
		return null;
	}

	/** Answers a question with the button, once it opens on the workbench window. */
	private void answer(String title, int button) {
		UI.whenOpen(title, shell -> {
			// The question must be parented to the workbench window, not to some other shell.
			assertSame(window, shell.getParent());
			UI.press(shell, button);
		});
	}

	@Test
	public void questionsOfferBookFormatAndACoverPhotoBeforeTheOrder() throws Exception {
		HostRefreshListener listener = open(3);
		listener.setBookFormat(false);
		String[] orientation = new String[1];
		// Each handler polls on its own, so all three are queued here before print() opens the
		// first question.
		answer(ZenPrint.MSG_TITLE, 1);
		answer(ZenPrint.PAPER_SIZE_TITLE, 0);
		answer(ZenPrint.NO_PHOTO_TITLE, 0);
		// The Orientation label is copied into an array because the lambda cannot assign a local
		// variable.
		Fixture.work("Place Order", shell -> orientation[0] = ((Label) UI.next(shell, "Orientation")).getText(), this::print);

		// Book format was switched off above, so true here shows that the answers turned it back
		// on.
		assertTrue(listener.isBookFormat());
		assertTrue(listener.hasCoverPhoto());
		assertEquals("Portrait", orientation[0]);
	}

	/** Answers the first question, fills the order form and checks out, up to the card number. */
	private String order(HostRefreshListener listener, String[] total) {
		String[] refusal = new String[1];
		// This preference supplies the Email field that the form check below expects.
		PlatformUI.getPreferenceStore().setValue("EMAIL.SENDER.EMAILID", "sender@example.com");
		listener.addCookBookPhoto(null);
		// With a cover photo already added, only the first question is answered here, unlike the
		// first test, which also answers the paper size and no-photo questions.
		answer(ZenPrint.MSG_TITLE, 1);
		Fixture.work("Place Order", shell -> {
			Combo country = (Combo) UI.next(shell, "Country");
			assertEquals("United States", country.getText());
			assertTrue(country.getItemCount() > 200);
			assertEquals("sender@example.com", ((Text) UI.next(shell, "Email")).getText());
			Fixture.address(shell);
			assertTrue(((Combo) UI.next(shell, "Shipping Method")).getItem(0).startsWith("Media Mail"));
			total[0] = ((Label) UI.next(shell, "Total")).getText();
			// The inner work fills the payment dialog while the outer runnable presses OK on the
			// order form, which opens that dialog; UI.message returns the text of any message box
			// shown meanwhile, and null when the charge went through.
			refusal[0] = UI.message(() -> Fixture.work("Professionally Bound Cookbook", payment -> {
				((Text) UI.next(payment, "Enter Credit Card Number")).setText("4242424242424242");
				UI.press(payment, IDialogConstants.OK_ID);
			}, () -> UI.press(shell, IDialogConstants.OK_ID)));
		}, this::print);
		return refusal[0];
	}

	@Test
	public void checkoutRendersTheGutsAndAsksForTheCard() throws Exception {
		HostRefreshListener listener = open(5);
		// The order count is taken first, so the last assertion shows that a declined card adds no
		// order.
		int orders = Fixture.social().getOrders().size();

		assertEquals("Your card was declined.", order(listener, new String[1]));
		assertTrue(listener.getPrintedFileName().endsWith("-guts.pdf"));
		// The 5-page print becomes a guts file of 6 pages, padded to an even count.
		assertEquals(6, Fixture.pages(listener.getPrintedFileName()));
		assertFalse(listener.isProfessionalPrint());
		assertEquals(orders, Fixture.social().getOrders().size());
	}

	@Test
	public void aPaidOrderIsUploadedPlacedLoggedAndMailed() throws Exception {
		HostRefreshListener listener = open(5);
		int logs = Fixture.oneFlowLogs();
		int emails = Fixture.social().getEmails().size();
		// With charges allowed, the same card is accepted, so order() returns null.
		Payment.setChargesAllowed(true);
		String[] total = new String[1];

		assertNull(order(listener, total));
		String charged = Payment.getCharges().get(Payment.getCharges().size() - 1).getAmount();
		// The total label is parsed to cents, for example "$24.50" gives 24.50 * 100 = 2450, and
		// compared with the amount of the last charge.
		assertEquals(String.valueOf((int) (Double.parseDouble(total[0].substring(1)) * 100)), charged);
		String order = Fixture.lastOrder();
		assertTrue(order.contains("\"sku\":\"CKN_8.5x11_SC\""));
		assertEquals(6, Fixture.pages(Fixture.uploaded(order, "guts").getPath()));
		assertTrue(Fixture.uploaded(order, "cover").exists());
		assertEquals(logs + 1, Fixture.oneFlowLogs());
		// Two emails are sent; the first goes to the address that Fixture.address entered on the
		// form.
		assertEquals(emails + 2, Fixture.social().getEmails().size());
		assertEquals("ann@example.com", Fixture.social().getEmails().get(emails).getTo());
	}
}
