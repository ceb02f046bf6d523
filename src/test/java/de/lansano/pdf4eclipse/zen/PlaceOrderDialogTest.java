/*
 * Works PlaceOrderDialog on a 100-page print whose listener completes the purchase at once, so a
 * submitted form goes straight on to placing the order, which Fixture.social and Fixture.lastOrder
 * then show. The tests cover price by cover and copies, when shipping rates are asked for, the
 * order of field checks, one-click mode for a stored customer, the SKU chosen, and a cover the
 * user supplies. tearDown clears the cloud account that the one-click test activates, so later
 * tests see no account.
 */
package de.lansano.pdf4eclipse.zen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.core.service.ServiceFactory;
import com.dvo.cookn.payment.Card;
import com.dvo.cookn.payment.Customer;
import com.dvo.cookn.payment.Payment;
import com.dvo.cookn.sync.model.CloudAccount;

import de.lansano.pdf4eclipse.example.HostRefreshListener;
import de.lansano.pdf4eclipse.oneflow.billing.PrintBillingListener;
import de.lansano.pdf4eclipse.tests.Fixture;
import de.lansano.pdf4eclipse.tests.UI;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

public class PlaceOrderDialogTest {

	private final Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	/**
	 * The dialog is kept in a field so a test can set its private cover file while it is open.
	 */
	private PlaceOrderDialog dialog;

	@After
	public void tearDown() {
		ServiceFactory.getInstance().getSyncService().setActiveCloudAccount(null);
	}

	/** The order form on a print of 100 pages, whose purchase the host completes at once. */
	private void open(String orientation, Fixture.Action action) throws Exception {
		File print = Fixture.pdf(100, false);
		HostRefreshListener listener = new HostRefreshListener(print) {
			// Completing the purchase right away skips payment, so OK on a valid form leads
			// directly to the order.
			public void proceedtoPurchase(PrintBillingListener biller) {
				biller.completePurchase();
			}
		};
		dialog = new PlaceOrderDialog(window, print, "x-1-FULL.PDF", "x", 100, orientation, Fixture.pdf(1, true),
				Fixture.pdf(1, true), 12, listener);
		Fixture.work("Place Order", action, dialog::open);
	}

	private static String text(Shell shell, String label) {
		return ((Label) UI.next(shell, label)).getText();
	}

	private static void select(Shell shell, String label, int index) {
		Combo combo = (Combo) UI.next(shell, label);
		combo.select(index);
		// Combo.select sends no event, so a Selection is sent to make the dialog recalculate as it
		// would for a user's pick.
		combo.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void priceAndTotalFollowCoverCopiesAndRate() throws Exception {
		// The price per book falls as the number of copies rises, and the total is price times
		// copies, for example 2 × 40.35 = 80.70 and 10 × 29.59 = 295.90.
		int[] copies = { 1, 2, 3, 4, 5, 10, 25 };
		String[][] prices = { { "53.80", "40.35", "36.05", "33.36", "32.28", "29.59", "27.98" },
				{ "70.30", "51.02", "44.59", "41.39", "39.45", "35.59", "33.27" } };
		String[][] totals = { { "53.80", "80.70", "108.14", "133.42", "161.40", "295.90", "699.40" },
				{ "70.30", "102.03", "133.77", "165.54", "197.23", "355.86", "831.82" } };
		open(PlaceOrderDialog.VAL_PORTRAIT, shell -> {
			for (int cover = 0; cover < 2; cover++) {
				select(shell, "Cover", cover);
				for (int i = 0; i < copies.length; i++) {
					((Text) UI.next(shell, "Number of Copies")).setText(String.valueOf(copies[i]));
					assertEquals("$" + prices[cover][i], text(shell, "Price Per Book"));
					assertEquals("$" + totals[cover][i], text(shell, "Total"));
				}
			}
			// 25 books of 33 oz go by Media Mail for 3.50 + 0.65 a started pound
			Fixture.address(shell);
			// This follows from the last state of the loop, hard cover and 25 copies at 831.82: 25
			// × 33 oz = 825 oz is 51.6 lb, or 52 started pounds, and 3.50 + 52 × 0.65 = 37.30, so
			// the total is 869.12.
			assertEquals("$869.12", text(shell, "Total"));
		});
	}

	@Test
	public void noRatesAreAskedForWithoutWeightCountryCityOrZip() throws Exception {
		open(PlaceOrderDialog.VAL_PORTRAIT, shell -> {
			int[] requests = new int[1];
			// The filter counts every Shell shown on the display, and the test treats each one as
			// a rate request.
			Listener progress = e -> requests[0] += e.widget instanceof Shell ? 1 : 0;
			shell.getDisplay().addFilter(SWT.Show, progress);
			try {
				Fixture.address(shell);
				// Filling in the address asks for rates exactly once.
				assertEquals(1, requests[0]);
				Button calculate = UI.find(shell, Button.class, "Calculate Shipping");
				Text copies = (Text) UI.next(shell, "Number of Copies");
				copies.setText("two");
				// Text that is not a number becomes "0", so the total is $0.00 and Calculate has
				// no weight to ask about.
				assertEquals("0", copies.getText());
				assertEquals("$0.00", text(shell, "Total"));
				UI.click(calculate);
				copies.setText("1");
				// Each field is emptied in turn and Calculate is clicked; the shipping list must
				// stay empty, and a Text field is then restored.
				for (String field : new String[] { "City", "Zip Code", "Country" }) {
					Control missing = UI.next(shell, field);
					String before = missing instanceof Text ? ((Text) missing).getText() : null;
					if (before != null) {
						((Text) missing).setText("");
					} else {
						((Combo) missing).deselectAll();
					}
					UI.click(calculate);
					assertEquals(0, ((Combo) UI.next(shell, "Shipping Method")).getItemCount());
					if (before != null) {
						((Text) missing).setText(before);
					}
				}
				// Still 1 shows that none of the clicks above asked for rates.
				assertEquals(1, requests[0]);
			} finally {
				shell.getDisplay().removeFilter(SWT.Show, progress);
			}
		});
	}

	@Test
	public void checkoutRefusesTheFirstEmptyFieldInTheFormsOrder() throws Exception {
		open(PlaceOrderDialog.VAL_PORTRAIT, shell -> {
			Combo country = (Combo) UI.next(shell, "Country");
			// The selected index is remembered so that Country can be restored in the loop.
			int usa = country.getSelectionIndex();
			country.deselectAll();
			((Text) UI.next(shell, "Email")).setText("");
			// Each press must report the first field still empty, which is then filled with "x" so
			// the next press moves on; Shipping Method comes last and stays empty because no rates
			// were fetched.
			for (String field : new String[] { "First", "Last", "Address 1", "City", "State/Province", "Zip Code", "Country",
					"Email", "Phone", "Shipping Method" }) {
				assertEquals(field + " cannot be empty", UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
				if (field.equals("Country")) {
					country.select(usa);
				} else if (!field.equals("Shipping Method")) {
					((Text) UI.next(shell, field)).setText("x");
				}
			}
			// After all the refusals, the form is still open.
			assertFalse(shell.isDisposed());
		});
	}

	@Test
	public void oneClickModePrefillsTheAccountAndWantsBothAgreements() throws Exception {
		Customer customer = new Customer();
		customer.setId("one-click");
		customer.setSource(new Card());
		// A customer with a card and an active cloud account with the same id put the form in
		// one-click mode, with name and email filled in.
		Payment.createCustomer(customer);
		ServiceFactory.getInstance().getSyncService().setActiveCloudAccount(new CloudAccount("one-click", "Bo", "Berg", "bo@example.com"));
		int orders = Fixture.social().getOrders().size();
		open(PlaceOrderDialog.VAL_PORTRAIT, shell -> {
			assertEquals("Bo", ((Text) UI.next(shell, "First")).getText());
			assertEquals("bo@example.com", ((Text) UI.next(shell, "Email")).getText());
			Fixture.address(shell);
			String wait = "Please accept the agreement to place the order.";
			// Pressing OK is refused until both agreement boxes are ticked; one box alone still
			// gets the same message.
			assertEquals(wait, UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
			UI.select(UI.find(shell, Button.class, VerifyOrderDialog.LBL_AGREE_COOKBOOK), true);
			assertEquals(wait, UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
			UI.select(UI.find(shell, Button.class, VerifyOrderDialog.LBL_NO_REFUND), true);
			assertNull(UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
			// With both boxes ticked, OK shows no message, closes the form and adds one order.
			assertTrue(shell.isDisposed());
		});
		assertEquals(orders + 1, Fixture.social().getOrders().size());
	}

	@Test
	public void skuFollowsOrientationAndCover() throws Exception {
		// Each row holds an orientation, the SKU for cover index 0 and the SKU for cover index 1,
		// so sku[cover + 1] is the SKU expected.
		String[][] skus = { { "Portrait", "CKN_8.5x11_SC", "CKN_8.5x11_HC" }, { "Landscape", "CKN_11x8.5_SC", "CKN_11x8.5_HC" } };
		for (String[] sku : skus) {
			for (int cover = 0; cover < 2; cover++) {
				int index = cover;
				open(sku[0], shell -> {
					select(shell, "Cover", index);
					((Text) UI.next(shell, "Number of Copies")).setText("2");
					Fixture.address(shell);
					assertNull(UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
				});
				String order = Fixture.lastOrder();
				assertTrue(order, order.contains("\"sku\":\"" + sku[cover + 1] + "\""));
				// a book of 100 pages weighs 16 + 100 * 0.17 oz
				assertTrue(order, order.contains("\"quantity\":2") && order.contains("\"unitWeight\":33"));
			}
		}
	}

	@Test
	public void theUsersOwnCoverIsPrintedInsteadOfTheApprovedOne() throws Exception {
		File own = Fixture.pdf(2, true);
		open(PlaceOrderDialog.VAL_PORTRAIT, shell -> {
			Button approve = UI.find(shell, Button.class, "I approve the use of this cover");
			// Unticking before any own cover is chosen is undone, and it reveals the own-cover
			// label and the Browse button.
			UI.select(approve, false);
			assertTrue(approve.getSelection());
			assertNotNull(UI.find(shell, Label.class, "I would like to use my own cover"));
			assertNotNull(UI.find(shell, Button.class, "Browse"));
			// what Browse's (native) file dialog sets
			Field userCover = PlaceOrderDialog.class.getDeclaredField("userCoverFile");
			userCover.setAccessible(true);
			// The file is set directly, as a choice made through Browse would set it.
			userCover.set(dialog, own);
			// Once a file is set, the untick holds.
			UI.select(approve, false);
			assertFalse(approve.getSelection());
			Fixture.address(shell);
			assertNull(UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
		});
		// The uploaded cover is the same size as the user's file, which shows that the user's own
		// cover was sent.
		assertEquals(own.length(), Fixture.uploaded(Fixture.lastOrder(), "cover").length());
	}
}
