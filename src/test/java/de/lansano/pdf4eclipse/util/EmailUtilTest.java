/*
 * Checks that EmailUtil.getContent renders an order as a single HTML paragraph: one "Label:
 * value<br>" line per field, with the user's fields after a "User Details" line.
 */
package de.lansano.pdf4eclipse.util;

import static org.junit.Assert.assertEquals;

import de.lansano.pdf4eclipse.zen.ZenApiTest;
import de.lansano.pdf4eclipse.zen.model.Order;

import org.junit.Test;

public class EmailUtilTest {

	@Test
	public void getContentCarriesTheOrdersFieldsOnePerLine() {
		Order order = ZenApiTest.order(2);
		// Address2 is given a value so that its line shows text in the expected content.
		order.getUser().setAddress2("Apt 4");

		assertEquals("<p>Order ID: " + order.getPartner_order_id() + "<br>Ship Method: GROUND<br>Product ID: 7<br>"
				+ "File Name: guts.pdf<br>Cover File Name: cover.pdf<br>Price: 24.5<br>Shipping Charge: 9.4<br>"
				+ "Total Cost: 33.9<br>User Details<br>Name: Ann Baker<br>Address1: 12 Oak St<br>Address2: Apt 4<br>"
				+ "City: Springfield<br>State: IL<br>Zip: 62701<br>Country Code: US<br>Email: ann@mail.test<br>"
				+ "Phone: 555-0100<br></p>", EmailUtil.getContent(order));
	}
}
