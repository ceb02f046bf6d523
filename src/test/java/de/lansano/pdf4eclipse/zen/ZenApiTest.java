/*
 * Tests ZenApi's order placing and shipping-rate lookup. The order helper builds a complete Order.
 * The placeOrder tests check the form fields posted, read back through StandIns.lastPost, and the
 * messages of the exceptions thrown. onServer points one of ZenApi's private static URL fields at
 * a local HttpServer that answers fixed JSON, then puts the old address back.
 */
package de.lansano.pdf4eclipse.zen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dvo.cookn.core.json.JsonObject;
import com.sun.net.httpserver.HttpServer;

import de.lansano.pdf4eclipse.tests.StandIns;
import de.lansano.pdf4eclipse.zen.model.Order;
import de.lansano.pdf4eclipse.zen.model.User;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import org.junit.Test;

public class ZenApiTest {

	/** A valid order of the given quantity, with address2 left null. */
	public static Order order(int quantity) {
		User user = new User();
		user.setName("Ann Baker");
		user.setAddress1("12 Oak St");
		user.setCity("Springfield");
		user.setState("IL");
		user.setZip("62701");
		user.setCountryCode("US");
		user.setEmail("ann@mail.test");
		user.setPhone("555-0100");
		Order order = new Order();
		order.setUser(user);
		order.setPartner_order_id("P" + System.nanoTime());
		order.setShip_method("GROUND");
		order.setProduct_id(7);
		order.setFile_name("guts.pdf");
		order.setCover_file_name("cover.pdf");
		order.setQuantity(quantity);
		order.setCost(24.5);
		order.setShippingCharge(9.4);
		// 24.5 cost plus 9.4 shipping gives 33.9.
		order.setTotalCost(33.9);
		order.setDate("2024-05-01");
		return order;
	}

	@Test
	public void placeOrderPostsTheFormAndReturnsOnAPlaceOrderResult() throws Exception {
		Order order = order(2);
		// Non-ASCII letters check that the posted form carries the name unchanged.
		order.getUser().setName("Łucja Bąk");
		ZenApi.placeOrder(order);

		JsonObject post = StandIns.lastPost("place_order3");
		assertEquals(order.getPartner_order_id(), post.getAsString("partner_order_id"));
		// Each pair is a form key and its expected value; qty "2" comes from order(2), and the two
		// files are expected as URLs ending in the order's file names.
		String[][] fields = { { "name", "Łucja Bąk" }, { "address1", "12 Oak St" }, { "city", "Springfield" },
				{ "state", "IL" }, { "zip", "62701" }, { "ccode", "US" }, { "email", "ann@mail.test" },
				{ "phone", "555-0100" }, { "ship_method", "GROUND" }, { "product_id", "7" }, { "qty", "2" },
				{ "file_name", "https://print.example/link/guts.pdf" },
				{ "file_cover", "https://print.example/link/cover.pdf" } };
		for (String[] field : fields)
			assertEquals(field[0], field[1], post.getAsString(field[0]));
	}

	@Test
	public void placeOrderThrowsTheMessageOfTheReplysErrors() throws Exception {
		try {
			// A quantity of 0 gets a reply with an error, whose message placeOrder throws.
			ZenApi.placeOrder(order(0));
			fail();
		} catch (ZenPrintException e) {
			assertEquals("qty must be greater than 0", e.getMessage());
		}
	}

	@Test
	public void placeOrderFailsOnAReplyWithoutPlaceOrderResult() throws Exception {
		try {
			// The reply holds only order_id, so placeOrder has no result to read and throws.
			onServer("PLACE_ORDER_URL", "{\"order_id\":1}", () -> ZenApi.placeOrder(order(1)));
			fail();
		} catch (ZenPrintException e) {
			assertEquals("Placing Order failed.", e.getMessage());
		}
	}

	@Test
	public void getShippingMethodsGivesNoneOnANon200AnswerOrAnEmptyArray() throws Exception {
		// the stand-in refuses a US ZIP code that is not one with 400
		assertTrue(ZenApi.getShippingMethods("US", "Springfield", "IL", 2, 0).isEmpty());
		// An empty array answered with status 200 also gives no methods.
		onServer("GET_RATES_URL", "[]",
				() -> assertTrue(ZenApi.getShippingMethods("US", "Springfield", "62701", 2, 0).isEmpty()));
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions, as ZenApi's calls and the
	 * assertions inside them need.
	 */
	interface Call {
		void run() throws Exception;
	}

	/**
	 * Runs the call with ZenApi's address (a private static field read once at class load) pointed
	 * at a server on this machine that answers every request with the given JSON.
	 */
	private static void onServer(String urlField, String json, Call call) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = json.getBytes("UTF-8");
			// The length is that of the UTF-8 bytes, not the characters, so Content-Length matches
			// the body.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		Field field = ZenApi.class.getDeclaredField(urlField);
		field.setAccessible(true);
		Object url = field.get(null);
		// The "/" context answers every path, so whatever ZenApi adds after this address reaches
		// the handler.
		field.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/?");
		try {
			call.run();
		} finally {
			// Restoring inside finally keeps later tests on the original address even when the
			// call throws, as placeOrderFailsOnAReplyWithoutPlaceOrderResult expects it to.
			field.set(null, url);
			server.stop(0);
		}
	}
}
