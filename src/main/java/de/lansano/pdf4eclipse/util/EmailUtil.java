/*
 * Builds an HTML fragment summarising one order: a single paragraph with one labelled line per
 * field, each ended by a <br> tag. One overload reads a flat Order and its User. The other walks
 * an OrderWrapper's nested order data, using only its first shipment and first item. Both are
 * static and return a new string per call, sharing only the line-break constant.
 */
package de.lansano.pdf4eclipse.util;

import de.lansano.pdf4eclipse.oneflow.OrderWrapper;
import de.lansano.pdf4eclipse.zen.model.Order;
import de.lansano.pdf4eclipse.zen.model.User;

public class EmailUtil {
	
	/**
	 * The separator is an HTML tag, not a newline, so the result only lays out as lines when
	 * rendered as HTML.
	 */
	private static final String  LINE_BREAK = "<br>";
	
	public static String getContent(Order order) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<p>");
		
		// StringBuffer.append(Object) writes the text "null" for a null value, so a missing field
		// shows up as "null" rather than being left out.
		sb.append("Order ID: ").append(order.getPartner_order_id()).append(LINE_BREAK);
		sb.append("Ship Method: ").append(order.getShip_method()).append(LINE_BREAK);
		sb.append("Product ID: ").append(order.getProduct_id()).append(LINE_BREAK);
		sb.append("File Name: ").append(order.getFile_name()).append(LINE_BREAK);
		sb.append("Cover File Name: ").append(order.getCover_file_name()).append(LINE_BREAK);
		sb.append("Price: ").append(order.getCost()).append(LINE_BREAK);
		sb.append("Shipping Charge: ").append(order.getShippingCharge()).append(LINE_BREAK);
		sb.append("Total Cost: ").append(order.getTotalCost()).append(LINE_BREAK);
		
		sb.append("User Details").append(LINE_BREAK);
		// The order must carry a user; a null user throws a NullPointerException on the next line.
		User user = order.getUser();
		sb.append("Name: ").append(user.getName()).append(LINE_BREAK);
		sb.append("Address1: ").append(user.getAddress1()).append(LINE_BREAK);
		sb.append("Address2: ").append(user.getAddress2()).append(LINE_BREAK);
		sb.append("City: ").append(user.getCity()).append(LINE_BREAK);
		sb.append("State: ").append(user.getState()).append(LINE_BREAK);
		sb.append("Zip: ").append(user.getZip()).append(LINE_BREAK);
		sb.append("Country Code: ").append(user.getCountryCode()).append(LINE_BREAK);
		sb.append("Email: ").append(user.getEmail()).append(LINE_BREAK);
		sb.append("Phone: ").append(user.getPhone()).append(LINE_BREAK);
		
		sb.append("</p>");
		return sb.toString();
	}
	
	public static String getContent(OrderWrapper orderWrapper) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<p>");
		sb.append("Order ID: ").append(orderWrapper.getId()).append(LINE_BREAK);
		sb.append("Order Url: ").append(orderWrapper.getUrl()).append(LINE_BREAK);
		// Only the first shipment is read, so the shipments array must be non-empty, or an
		// ArrayIndexOutOfBoundsException is thrown.
		sb.append("Order ShipByDate: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipByDate()).append(LINE_BREAK);
		
		// Item details come from the first item only; any further items are not included.
		sb.append("SKU: ").append(orderWrapper.getOrder().getOrderData().getItems()[0].getSku()).append(LINE_BREAK);
		sb.append("Qunatity: ").append(String.valueOf(orderWrapper.getOrder().getOrderData().getItems()[0].getQuantity())).append(LINE_BREAK);
		sb.append("Unit Wight: ").append(String.valueOf(orderWrapper.getOrder().getOrderData().getItems()[0].getUnitWeight())).append(LINE_BREAK);
		
		// Guts is taken from component 0 and cover from component 1, so the first item needs at
		// least two components.
		sb.append("Guts Path: ").append(orderWrapper.getOrder().getOrderData().getItems()[0].getComponents()[0].getPath()).append(LINE_BREAK);
		sb.append("Cover Path: ").append(orderWrapper.getOrder().getOrderData().getItems()[0].getComponents()[1].getPath()).append(LINE_BREAK);
		
		// The address comes from the first shipment's ship-to block, and unlike the Order overload
		// it has no Address2 or Phone lines.
		sb.append("User Details").append(LINE_BREAK);
		sb.append("Name: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getName()).append(LINE_BREAK);
		sb.append("Address1: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getAddress1()).append(LINE_BREAK);
		sb.append("City: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getTown()).append(LINE_BREAK);
		sb.append("State: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getState()).append(LINE_BREAK);
		sb.append("Zip: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getPostcode()).append(LINE_BREAK);
		sb.append("Country Code: ").append(orderWrapper.getOrder().getOrderData().getShipments()[0].getShipTo().getIsoCountry()).append(LINE_BREAK);
		// The email is read from the wrapper itself, not from the shipment's address.
		sb.append("Email: ").append(orderWrapper.getEmail()).append(LINE_BREAK);
		
		sb.append("</p>");
		return sb.toString();
	}

}
