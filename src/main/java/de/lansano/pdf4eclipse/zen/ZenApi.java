/*
 * Static client that talks to a print ordering service over HTTP through Apache HttpClient.
 * placeOrder posts the user's address, the shipping method, file links and product data as a UTF-8
 * form, and it turns an error in the JSON reply into a ZenPrintException. getShippingMethods
 * queries a rates endpoint with a destination and a parcel weight and maps the JSON array it gets
 * back into Shipping objects. Each call builds its own client and closes it in finally, so the two
 * calls share no connection state.
 */
package de.lansano.pdf4eclipse.zen;

import com.dvo.cookn.core.json.JsonArray;
import com.dvo.cookn.core.json.JsonException;
import com.dvo.cookn.core.json.JsonObject;
import com.dvo.cookn.core.support.PlatformSupport;

import de.lansano.pdf4eclipse.zen.model.Order;
import de.lansano.pdf4eclipse.zen.model.Shipping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;

public class ZenApi {

	private static final String UTF_8 = "UTF-8";
	/**
	 * Both endpoint URLs can be overridden by system properties, which are read once when the
	 * class is initialized.
	 */
	private static String PLACE_ORDER_URL = System.getProperty("pdf4eclipse.placeOrderUrl", "https://print.example/zen-print/place_order3.php");
	private static String GET_RATES_URL = System.getProperty("pdf4eclipse.ratesUrl", "https://www.zendirect.com/index.cfm/shippingrates/getrates?");
	private static final String PREFIX = "https://print.example/link/";

	public static void placeOrder(Order order) throws IOException, ZenPrintException, JsonException {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(PLACE_ORDER_URL);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("name", order.getUser().getName()));
		nameValuePairs.add(new BasicNameValuePair("address1", order.getUser().getAddress1()));
		nameValuePairs.add(new BasicNameValuePair("address2", order.getUser().getAddress2()));
		nameValuePairs.add(new BasicNameValuePair("city", order.getUser().getCity()));
		nameValuePairs.add(new BasicNameValuePair("state", order.getUser().getState()));
		nameValuePairs.add(new BasicNameValuePair("zip", order.getUser().getZip()));
		nameValuePairs.add(new BasicNameValuePair("ccode", order.getUser().getCountryCode()));
		nameValuePairs.add(new BasicNameValuePair("email", order.getUser().getEmail()));
		nameValuePairs.add(new BasicNameValuePair("phone", order.getUser().getPhone()));
		// A missing shipping method is sent as an empty field rather than left out.
		nameValuePairs.add(new BasicNameValuePair("ship_method", order.getShip_method() != null ? order.getShip_method() : ""));
		// Files are sent as links by prefixing their names; a null name becomes the text null
		// after the prefix.
		nameValuePairs.add(new BasicNameValuePair("file_name", PREFIX + order.getFile_name()));
		nameValuePairs.add(new BasicNameValuePair("file_cover", PREFIX + order.getCover_file_name()));

		nameValuePairs.add(new BasicNameValuePair("partner_order_id", order.getPartner_order_id()));
		nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(order.getProduct_id())));
		nameValuePairs.add(new BasicNameValuePair("qty", String.valueOf(order.getQuantity())));

		post.addHeader("user-agent", PlatformSupport.userAgent());

		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, UTF_8));
			HttpResponse response = client.execute(post);

			// The reply is read line by line and joined again with \n, so the text ends with a
			// newline.
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer buffer = new StringBuffer();
			String line = "";
			while ((line = rd.readLine()) != null) {
				buffer.append(line);
				buffer.append("\n");
			}
			System.out.println(buffer.toString());

			// An empty body leaves nothing to parse and is treated as a failure.
			if (buffer == null || buffer.toString().isEmpty()) {
				throw new ZenPrintException("Placing Order failed.");
			}

			JsonObject obj = new JsonObject(buffer.toString());

			// The order counts as placed when PlaceOrderResult is present and has no
			// errors.message; an errors object without a message is also accepted.
			if (obj.has("PlaceOrderResult")) {
				JsonObject orderObj = obj.getAsJsonObject("PlaceOrderResult");
				if (orderObj.has("errors")) {
					JsonObject errorObj = orderObj.getAsJsonObject("errors");
					if (errorObj.has("message")) {
						String message = errorObj.getAsString("message");

						throw new ZenPrintException(message);
					}
				}
			} else {
				// Any JSON object that lacks PlaceOrderResult is reported as a failed order.
				throw new ZenPrintException("Placing Order failed.");
			}

		} catch (UnsupportedEncodingException e) {
			throw e;
		} finally {
			// Closing in finally also runs when a ZenPrintException or a JSON parse error is
			// thrown.
			client.close();
		}
	}

	/**
	 * Returns an empty list, not null, when the status is not 200 or the reply array is empty;
	 * country, city and postalCode must be non-null, because URLEncoder.encode rejects null.
	 */
	public static List<Shipping> getShippingMethods(String country, String city, String postalCode, double pounds, double ounces)
			throws ClientProtocolException, IOException, JsonException {
		List<Shipping> list = new ArrayList<Shipping>();
		CloseableHttpClient client = HttpClientBuilder.create().build();

		StringBuffer url = new StringBuffer(GET_RATES_URL);
		url.append("country=").append(URLEncoder.encode(country, UTF_8));
		// Values are form-encoded, so a city of New York is sent as city=New+York.
		url.append("&city=").append(URLEncoder.encode(city, UTF_8));
		url.append("&postalcode=").append(URLEncoder.encode(postalCode, UTF_8));
		// Doubles are appended in Java notation: 2 pounds and 8 ounces give
		// "&pounds=2.0&ounces=8.0".
		url.append("&pounds=").append(pounds);
		url.append("&ounces=").append(ounces);

		HttpGet get = new HttpGet(url.toString());

		try {
			HttpResponse response = client.execute(get);

			StatusLine statusLine = response.getStatusLine();

			// Any other status skips reading the body and falls through to the empty list.
			if (statusLine.getStatusCode() == 200) {
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					buffer.append(line);
					buffer.append("\n");
				}

				JsonArray array = new JsonArray(buffer.toString());

				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JsonObject objectJO = array.getAsJsonObject(i);
						// Null entries in the array are skipped, so one of them does not fail the
						// whole call.
						if (objectJO != null) {
							Shipping shipping = new Shipping();
							shipping.setDescription(objectJO.getAsString("description"));
							shipping.setShipMethod(objectJO.getAsString("shipMethod"));
							// cost arrives as a string and is parsed here; text that is not a
							// number throws NumberFormatException out of this method.
							shipping.setCost(Double.valueOf(objectJO.getAsString("cost")));

							list.add(shipping);
						}
					}
				} else {
					return list;
				}
			}
			return list;
		} finally {
			client.close();
		}
	}
}
