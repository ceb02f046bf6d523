// Stand-in for the host's social service (com.dvo.cookn.core.service), which places printed
// cookbook orders and sends emails: it refuses an order without items, keeps each order it places
// and each email it receives (getOrders, getEmails) and, where the system property cookn.outbox
// names a folder, also writes each there as a file for a person to read.
package com.dvo.cookn.core.service;

import com.dvo.cookn.core.json.JsonException;
import com.dvo.cookn.core.json.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class SocialService {

	private final List<JsonObject> orders = new ArrayList<JsonObject>();
	private final List<Email> emails = new ArrayList<Email>();

	/**
	 * Places the order and answers the service's JSON reply: the order's new "_id" and its "url".
	 * An order without items is not placed: the reply carries a message and no "_id".
	 */
	public String orderOneFlowCookbookPrint(JsonObject order) throws IOException, JsonException {
		if (order == null) {
			throw new IOException("No order to place.");
		}
		JSONObject data = new JSONObject(order.toString()).optJSONObject("orderData");
		if (data == null || data.optJSONArray("items") == null || data.optJSONArray("items").isEmpty()) {
			JsonObject refusal = new JsonObject();
			refusal.put("message", "The order has no items.");
			return refusal.toString();
		}
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
		orders.add(order);
		writeToOutbox("order-" + id + ".json", order.toString());

		JsonObject reply = new JsonObject();
		reply.put("_id", id);
		reply.put("url", "http://127.0.0.1/orders/" + id);
		return reply.toString();
	}

	public void sendEmail(String to, String subject, String htmlBody) throws IOException {
		emails.add(new Email(to, subject, htmlBody));
		writeToOutbox("email-" + System.currentTimeMillis() + "-" + emails.size() + ".eml", "To: " + to + "\r\nSubject: "
				+ subject + "\r\nContent-Type: text/html; charset=UTF-8\r\n\r\n" + htmlBody + "\r\n");
	}

	/**
	 * The orders received, oldest first; a test may clear it.
	 */
	public List<JsonObject> getOrders() {
		return orders;
	}

	/**
	 * The emails sent, oldest first; a test may clear it.
	 */
	public List<Email> getEmails() {
		return emails;
	}

	private void writeToOutbox(String fileName, String content) throws IOException {
		String outbox = System.getProperty("cookn.outbox");
		if (outbox != null && !outbox.isEmpty()) {
			File folder = new File(outbox);
			folder.mkdirs();
			Files.write(new File(folder, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
		}
	}

	public static class Email {
		private final String to;
		private final String subject;
		private final String htmlBody;

		Email(String to, String subject, String htmlBody) {
			this.to = to;
			this.subject = subject;
			this.htmlBody = htmlBody;
		}

		public String getTo() {
			return to;
		}

		public String getSubject() {
			return subject;
		}

		public String getHtmlBody() {
			return htmlBody;
		}
	}
}
