// Stand-in for the host's billing service (com.dvo.cookn.payment), which is backed by Stripe: keeps
// customers and their cards in memory and answers with Stripe's exceptions. Every charge is
// refused as a declined card unless a test's own call to setChargesAllowed(true) allows it; an
// allowed charge is recorded (getCharges).
package com.dvo.cookn.payment;

import com.stripe.exception.CardException;
import com.stripe.exception.InvalidRequestException;
import com.stripe.exception.StripeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Payment {

	private static final Map<String, Customer> customers = new HashMap<String, Customer>();
	private static final Map<String, List<Card>> cards = new HashMap<String, List<Card>>();
	private static final List<Charge> charges = new ArrayList<Charge>();
	private static boolean chargesAllowed = false;

	/**
	 * The customer with this id, or null when there is none.
	 */
	public static Customer getCustomer(String id) {
		return customers.get(id);
	}

	public static List<Card> getCardsForCustomer(String id) throws InvalidRequestException {
		return cardsOf(id);
	}

	/**
	 * Creates the customer with its source card, if it has one.
	 */
	public static void createCustomer(Customer customer) throws InvalidRequestException {
		if (customers.containsKey(customer.getId())) {
			throw new InvalidRequestException("Customer already exists.", "id", null, null, 400, null);
		}
		customers.put(customer.getId(), customer);
		cards.put(customer.getId(), new ArrayList<Card>());
		if (customer.getSource() != null) {
			cards.get(customer.getId()).add(customer.getSource());
		}
	}

	public static void addCardToCustomer(Customer customer, Card card) throws InvalidRequestException {
		cardsOf(customer.getId()).add(card);
	}

	/**
	 * Replaces the customer's first card with this one (adds it where there is none).
	 */
	public static void updateCardOnCustomer(Customer customer, Card card) throws InvalidRequestException {
		List<Card> list = cardsOf(customer.getId());
		if (list.isEmpty()) {
			list.add(card);
		} else {
			list.set(0, card);
		}
	}

	public static void charge(Charge charge) throws StripeException {
		if (!chargesAllowed) {
			throw new CardException("Your card was declined.", null, null, null, "generic_decline", null, 402, null);
		}
		charges.add(charge);
	}

	/**
	 * For tests: true lets charges through, false (the default) refuses every one.
	 */
	public static void setChargesAllowed(boolean allowed) {
		chargesAllowed = allowed;
	}

	/**
	 * The charges let through, oldest first; a test may clear it.
	 */
	public static List<Charge> getCharges() {
		return charges;
	}

	private static List<Card> cardsOf(String id) throws InvalidRequestException {
		if (!customers.containsKey(id)) {
			throw new InvalidRequestException("No such customer: " + id, "id", null, null, 404, null);
		}
		return cards.get(id);
	}
}
