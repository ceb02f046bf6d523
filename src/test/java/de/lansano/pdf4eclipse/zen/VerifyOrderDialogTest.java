/*
 * These tests act as the caller of VerifyOrderDialog. submit() builds the dialog for an order made
 * by Fixture.order, fills in the card fields and runs the test's check. It then ticks both
 * agreements, presses OK, and returns the text of any message box shown. Whether the shell is
 * still open is recorded in stillOpen. Charges are allowed only in the tests that expect to be
 * paid, and tearDown turns them off again.
 */
package de.lansano.pdf4eclipse.zen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dvo.cookn.payment.Card;
import com.dvo.cookn.payment.Charge;
import com.dvo.cookn.payment.Customer;
import com.dvo.cookn.payment.Payment;

import de.lansano.pdf4eclipse.example.HostRefreshListener;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.tests.Fixture;
import de.lansano.pdf4eclipse.tests.UI;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * Nothing in the plug-in or the host opens the billing dialog: these tests are its caller, holding
 * an order.
 */
public class VerifyOrderDialogTest {

	private final Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	private boolean stillOpen;

	@After
	public void tearDown() {
		Payment.setChargesAllowed(false);
	}

	private static OrderWrapper order(String email) throws Exception {
		// The guts file named here is produced when the order is submitted; the first test checks
		// its page count afterwards.
		return Fixture.order(email, "Soft Cover", new File("rendered-on-submit.pdf"), Fixture.pdf(1, true));
	}

	/** Enters the card, runs the check, ticks both agreements and submits; what a message box said. */
	private String submit(OrderWrapper order, String number, Fixture.Action check) throws Exception {
		String[] message = new String[1];
		VerifyOrderDialog dialog = new VerifyOrderDialog(window, order, null, null, new HostRefreshListener(Fixture.pdf(3, false)),
				true, 3, 12);
		Fixture.work("Billing Information", shell -> {
			((Text) UI.next(shell, "Card Number")).setText(number);
			((Text) UI.next(shell, "Card Verification Value")).setText("123");
			((Text) UI.next(shell, "Name on Card")).setText("Ann Lee");
			check.run(shell);
			UI.select(UI.find(shell, Button.class, VerifyOrderDialog.LBL_AGREE_COOKBOOK), true);
			UI.select(UI.find(shell, Button.class, VerifyOrderDialog.LBL_NO_REFUND), true);
			message[0] = UI.message(() -> UI.press(shell, IDialogConstants.OK_ID));
			// Whether the shell is still open is read inside the handler, while that is still
			// known, and checked after open() returns.
			stillOpen = !shell.isDisposed();
		}, dialog::open);
		return message[0];
	}

	@Test
	public void aNewCustomerPaysAndTheOrderIsUploadedPlacedLoggedAndMailed() throws Exception {
		Payment.setChargesAllowed(true);
		OrderWrapper order = order("new@example.com");
		int logs = Fixture.oneFlowLogs();
		int emails = Fixture.social().getEmails().size();

		assertNull(submit(order, "4242424242424242", shell -> {
			Text first = (Text) UI.next(shell, "First");
			assertEquals("Ann", first.getText());
			assertFalse(first.isEnabled());
			assertEquals("United States", ((Combo) UI.next(shell, "Country")).getText());
			// The check runs before submit() ticks the agreements, so an OK pressed here is
			// refused.
			assertEquals("Please accept the agreement to place the order.", UI.message(() -> UI.press(shell, IDialogConstants.OK_ID)));
		}));
		assertFalse(stillOpen);
		// The new customer is stored under the email, with the card that was entered.
		assertEquals("4242424242424242", Payment.getCardsForCustomer("new@example.com").get(0).getNumber());
		Charge charge = Payment.getCharges().get(Payment.getCharges().size() - 1);
		assertEquals("5375", charge.getAmount());
		assertEquals("new@example.com", charge.getCustomer());
		// The listener's 3-page print becomes a guts file of 4 pages, padded to an even count.
		assertEquals(4, Fixture.pages(order.getGutsFileName()));
		assertTrue(Fixture.uploaded(Fixture.lastOrder(), "guts").exists());
		assertEquals(logs + 1, Fixture.oneFlowLogs());
		assertEquals(emails + 2, Fixture.social().getEmails().size());
		// Of the two emails sent, the second goes to CONFIRMATION_ADDRESS.
		assertEquals(VerifyOrderDialog.CONFIRMATION_ADDRESS, Fixture.social().getEmails().get(emails + 1).getTo());
	}

	@Test
	public void anExistingCustomersCardIsReplacedOrAdded() throws Exception {
		Payment.setChargesAllowed(true);
		for (String email : new String[] { "carded@example.com", "cardless@example.com" }) {
			Customer customer = new Customer();
			customer.setId(email);
			// One customer starts with a card and the other with none; either way the customer
			// ends with exactly one card, carrying the new number.
			customer.setSource(email.startsWith("carded") ? new Card() : null);
			Payment.createCustomer(customer);

			assertNull(submit(order(email), "5555555555554444", shell -> {
			}));
			List<Card> cards = Payment.getCardsForCustomer(email);
			assertEquals(1, cards.size());
			assertEquals("5555555555554444", cards.get(0).getNumber());
		}
	}

	@Test
	public void aRefusedChargeIsShownAndGoesNoFurther() throws Exception {
		int orders = Fixture.social().getOrders().size();

		// Charges are not allowed in this test, so the charge is declined, its message is shown,
		// the dialog stays open and no order is added.
		assertEquals("Your card was declined.", submit(order("refused@example.com"), "4000000000000002", shell -> {
		}));
		assertTrue(stillOpen);
		assertEquals(orders, Fixture.social().getOrders().size());
	}
}
