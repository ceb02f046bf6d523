/*
 * Calls both ZenPrint.logOrder overloads and reads back the last JSON line written to each
 * endpoint's log through StandIns.lastPost. An Order is expected under "log_order3", and a
 * CooknPrintOrderWrapper under "log_order4". Every field is compared as a string, and address2,
 * left unset in both tests, must arrive as "" rather than "null".
 */
package de.lansano.pdf4eclipse.util;

import static org.junit.Assert.assertEquals;

import com.dvo.cookn.core.json.JsonObject;

import de.lansano.pdf4eclipse.tests.StandIns;
import de.lansano.pdf4eclipse.zen.CooknPrintOrder;
import de.lansano.pdf4eclipse.zen.CooknPrintOrderWrapper;
import de.lansano.pdf4eclipse.zen.Destination;
import de.lansano.pdf4eclipse.zen.OrderDetails;
import de.lansano.pdf4eclipse.zen.ZenApiTest;
import de.lansano.pdf4eclipse.zen.model.Order;

import org.junit.Test;

public class ZenPrintTest {

	/**
	 * The arguments alternate name and value; i steps by 2, and the field name serves as the
	 * assertion message.
	 */
	private static void assertFields(JsonObject post, String... namesAndValues) throws Exception {
		for (int i = 0; i < namesAndValues.length; i += 2)
			assertEquals(namesAndValues[i], namesAndValues[i + 1], post.getAsString(namesAndValues[i]));
	}

	@Test
	public void logOrderPostsTheOrdersFieldsWithANullAddress2Empty() throws Exception {
		Order order = ZenApiTest.order(2);
		// The non-ASCII name checks that its characters come through the post intact, since
		// lastPost reads the log as UTF-8.
		order.getUser().setName("Łucja Bąk");
		ZenPrint.logOrder(order);

		assertFields(StandIns.lastPost("log_order3"), "partner_order_id", order.getPartner_order_id(),
				"ship_method", "GROUND", "product_id", "7", "file_name", "guts.pdf", "file_cover", "cover.pdf",
				"price", "24.5", "qty", "2", "ship_charge", "9.4", "total_cost", "33.9", "name", "Łucja Bąk",
				"address1", "12 Oak St", "address2", "", "city", "Springfield", "state", "IL", "zip", "62701",
				"country_code", "US", "email", "ann@mail.test", "phone", "555-0100", "date", "2024-05-01");
	}

	@Test
	public void logCooknOrderPostsDestinationAndDetailsWithANullAddress2Empty() throws Exception {
		Destination to = new Destination();
		to.setFirstName("Ann");
		to.setLastName("Baker");
		to.setAddress1("12 Oak St");
		to.setCity("Springfield");
		to.setState("IL");
		to.setPostalCode("62701");
		to.setCountryCode("US");
		to.setCountryName("United States");
		to.setPhone("555-0100");
		to.setEmail("ann@mail.test");
		OrderDetails details = new OrderDetails();
		details.setQuantity(3);
		details.setPageCount(120);
		details.setCover("HARD");
		details.setContent("guts.pdf");
		details.setDescription("Family recipes");
		details.setShippingMethod("MEDIA");
		CooknPrintOrder order = new CooknPrintOrder();
		// The account id changes between runs, so the last log line can be matched to this call.
		order.setAccountId("A" + System.nanoTime());
		order.setOrderDate("2024-05-01");
		order.setDestination(to);
		order.setOrderDetails(details);
		CooknPrintOrderWrapper wrapper = new CooknPrintOrderWrapper();
		wrapper.setOrder(order);
		ZenPrint.logOrder(wrapper);

		// The numeric values set above, 3 and 120, are read back as the strings "3" and "120".
		assertFields(StandIns.lastPost("log_order4"), "accountId", order.getAccountId(), "orderDate", "2024-05-01",
				"firstName", "Ann", "lastName", "Baker", "address1", "12 Oak St", "address2", "", "city",
				"Springfield", "state", "IL", "postalCode", "62701", "countryCode", "US", "countryName",
				"United States", "phone", "555-0100", "email", "ann@mail.test", "quantity", "3", "pageCount", "120",
				"cover", "HARD", "content", "guts.pdf", "description", "Family recipes", "shippingMethod", "MEDIA");
	}
}
