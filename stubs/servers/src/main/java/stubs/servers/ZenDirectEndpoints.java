// Stands in for the Zen Direct web endpoints that ZenApi calls (shipping rates, place order) and
// the three order-log endpoints that ZenPrint posts to, at the paths of their default addresses.
// Rates are worked out from a small rate table; every post to place_order3.php and to the
// log_order*.php endpoints is kept as one JSON line of its form fields in <dataDir>/<endpoint>.log.
package stubs.servers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ZenDirectEndpoints {

	private record Rate(String description, String shipMethod, double base, double perPound) {
	}

	private static final Rate[] DOMESTIC = {
			new Rate("Media Mail (7-10 business days)", "MEDIA", 3.50, 0.65),
			new Rate("Ground (3-5 business days)", "GROUND", 8.25, 1.15),
			new Rate("Two-Day Air", "2DAY", 18.90, 2.45) };
	private static final Rate[] INTERNATIONAL = {
			new Rate("International Priority (6-10 business days)", "INTL_PRIORITY", 32.00, 4.60),
			new Rate("International Express (3-5 business days)", "INTL_EXPRESS", 54.00, 7.80) };

	private final File dataDir;
	private HttpServer server;
	private int lastOrderId = 1000;

	public ZenDirectEndpoints(File dataDir) {
		this.dataDir = dataDir;
	}

	public void start(int port) throws IOException {
		Files.createDirectories(dataDir.toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		handle("/index.cfm/shippingrates/getrates", "GET", this::rates);
		handle("/zen-print/place_order3.php", "POST", this::placeOrder);
		for (String log : new String[] { "log_order3", "log_order4", "log_order5" })
			handle("/zen-print/" + log + ".php", "POST", ex -> {
				keep(log, form(ex));
				send(ex, 200, "text/plain", "OK");
			});
		server.start();
	}

	private void handle(String path, String method, HttpHandler handler) {
		server.createContext(path, ex -> {
			try {
				if (!ex.getRequestURI().getPath().equals(path))
					send(ex, 404, "text/plain", "not found");
				else if (!ex.getRequestMethod().equals(method))
					send(ex, 405, "text/plain", "method not allowed");
				else
					handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ex.close();
			}
		});
	}

	/** Domestic ("US") rates rise with the ZIP code's zone; the weight is billed by the started pound. */
	private void rates(HttpExchange ex) throws IOException {
		Map<String, String> q = decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
		String country = q.get("country"), city = q.get("city"), zip = q.get("postalcode");
		double ounces = number(q.get("pounds")) * 16 + number(q.get("ounces"));
		String bad = country == null || !country.matches("[A-Z]{2}") ? "country"
				: city == null || city.isBlank() ? "city"
				: zip == null || zip.isBlank() || country.equals("US") && !zip.matches("\\d{5}(-\\d{4})?") ? "postalcode"
				: !(ounces > 0) || Double.isInfinite(ounces) ? "pounds/ounces" : null;
		if (bad != null) {
			send(ex, 400, "text/plain", "missing or wrong parameter: " + bad);
			return;
		}
		boolean domestic = country.equals("US");
		// zones 1 to 3 by how far the ZIP's first digit lies from the shipper's region (5)
		int zone = domestic ? 1 + Math.abs(zip.charAt(0) - '5') / 2 : 1;
		double pounds = Math.ceil(ounces / 16);
		StringBuilder json = new StringBuilder("[");
		for (Rate rate : domestic ? DOMESTIC : INTERNATIONAL) {
			double cost = rate.base() + rate.perPound() * zone * pounds;
			json.append(json.length() > 1 ? "," : "").append("{\"description\":").append(quote(rate.description()))
					.append(",\"shipMethod\":").append(quote(rate.shipMethod()))
					.append(",\"cost\":").append(quote(String.format(Locale.US, "%.2f", cost))).append('}');
		}
		send(ex, 200, "application/json", json.append(']').toString());
	}

	private void placeOrder(HttpExchange ex) throws IOException {
		Map<String, String> f = form(ex);
		keep("place_order3", f);
		String wrong = wrongField(f);
		String result = wrong != null ? "{\"errors\":{\"message\":" + quote(wrong) + "}}"
				: "{\"order_id\":" + (++lastOrderId) + "}";
		send(ex, 200, "application/json", "{\"PlaceOrderResult\":" + result + "}");
	}

	private static String wrongField(Map<String, String> f) {
		for (String name : new String[] { "name", "address1", "city", "zip", "ccode", "email", "file_name", "file_cover", "product_id", "qty" })
			if (f.get(name) == null || f.get(name).isBlank())
				return name + " is required";
		if (!f.get("ccode").matches("[A-Z]{2,3}"))
			return "ccode is not a country code";
		if (!f.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return "email is not a valid email address";
		if (f.get("file_name").endsWith("/"))
			return "file_name names no file";
		if (f.get("file_cover").endsWith("/"))
			return "file_cover names no file";
		if (!f.get("product_id").matches("[1-9]\\d{0,8}"))
			return "product_id is not a product";
		if (!f.get("qty").matches("[1-9]\\d{0,8}"))
			return "qty must be greater than 0";
		return null;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NullPointerException | NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		// undeclared: HTTP/1.1's ISO-8859-1
		Charset charset = StandardCharsets.ISO_8859_1;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null)
			for (String param : type.split(";"))
				if (param.trim().toLowerCase(Locale.ROOT).startsWith("charset="))
					charset = Charset.forName(param.trim().substring(8).replace("\"", ""));
		return decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
	}

	/** A field whose value is null arrives as its bare name and is kept as null. */
	private static Map<String, String> decode(String s, Charset charset) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (s != null)
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty())
					fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
							eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), charset));
			}
		return fields;
	}

	private synchronized void keep(String endpoint, Map<String, String> fields) throws IOException {
		StringBuilder line = new StringBuilder("{");
		for (Map.Entry<String, String> e : fields.entrySet())
			line.append(line.length() > 1 ? "," : "").append(quote(e.getKey())).append(':')
					.append(e.getValue() == null ? "null" : quote(e.getValue()));
		Files.writeString(new File(dataDir, endpoint + ".log").toPath(), line.append("}\n"), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : s.toCharArray())
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		return b.append('"').toString();
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
