/*
 * Runs PrintBillingListener.completePurchase through Fixture and checks the message shown to the
 * user, the orders recorded, the order log lines and the emails sent.
 */
package de.lansano.pdf4eclipse.oneflow.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.lansano.pdf4eclipse.oneflow.OrderItem;
import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.tests.Fixture;
import de.lansano.pdf4eclipse.tests.UI;

import java.io.File;

import org.junit.Test;

public class PrintBillingListenerTest {

	@Test
	public void aFailedUploadPlacesNothing() throws Exception {
		int orders = Fixture.social().getOrders().size();
		// The guts file does not exist, so the upload fails; the user sees the upload message and
		// the order count stays the same.
		OrderWrapper order = Fixture.order("upload@example.com", "Soft Cover", new File("missing-guts.pdf"), Fixture.pdf(1, true));

		assertEquals("Failed to upload file. Please try later.", UI.message(() -> new PrintBillingListener(order, 0, 4).completePurchase()));
		assertEquals(orders, Fixture.social().getOrders().size());
	}

	@Test
	public void theOrdersBodyHasItsPagesAndOnlyAHardCoverItsSpine() throws Exception {
		File guts = Fixture.pdf(4, false);
		OrderWrapper hard = Fixture.order("hard@example.com", "Hard Cover", guts, Fixture.pdf(1, true));
		assertNull(UI.message(() -> new PrintBillingListener(hard, 12, 4).completePurchase()));
		String order = Fixture.lastOrder();
		assertTrue(order, order.contains("\"code\":\"Body\"") && order.contains("\"Book_Pages\":4"));
		assertTrue(order, order.contains("\"code\":\"HardCover\"") && order.contains("\"spine_size\":\"12mm\""));

		OrderWrapper soft = Fixture.order("soft@example.com", "Soft Cover", guts, Fixture.pdf(1, true));
		assertNull(UI.message(() -> new PrintBillingListener(soft, 12, 4).completePurchase()));
		order = Fixture.lastOrder();
		assertTrue(order, order.contains("\"Book_Pages\":4") && order.contains("\"code\":\"SoftCover\""));
		assertFalse(order, order.contains("spine_size"));
	}

	@Test
	public void anOrderTheServiceDoesNotPlaceIsNeitherLoggedNorMailed() throws Exception {
		OrderWrapper order = Fixture.order("unplaced@example.com", "Soft Cover", Fixture.pdf(2, false), Fixture.pdf(1, true));
		// Once its items are emptied, the order comes back without an id, and the log line and
		// email counts must stay as they were.
		order.getOrder().getOrderData().setItems(new OrderItem[0]);
		int logs = Fixture.oneFlowLogs();
		int emails = Fixture.social().getEmails().size();

		assertNull(UI.message(() -> new PrintBillingListener(order, 0, 2).completePurchase()));
		assertNull(order.getId());
		assertEquals(logs, Fixture.oneFlowLogs());
		assertEquals(emails, Fixture.social().getEmails().size());
	}
}
