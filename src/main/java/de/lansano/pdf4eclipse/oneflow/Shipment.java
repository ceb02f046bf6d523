/*
 * Describes one shipment of an order. Out of the constructor it has index 0, early shipping
 * allowed, a fixed sender return address and a carrier with its default alias. The ship-to address
 * and the ship-by date stay null until set. Setters replace whole objects, so setReturnAddress or
 * setCarrier discards these defaults.
 */
package de.lansano.pdf4eclipse.oneflow;

public class Shipment {
	private int shipmentIndex=0;
	private String shipByDate;
	private boolean canShipEarly=true;
	private ShipTo shipTo;
	/**
	 * Created here so that the constructor can fill it in before any caller sees it.
	 */
	private ReturnAddress returnAddress=new ReturnAddress();
	private Carrier carrier;
	
	/**
	 * Empty strings, not nulls, stand for the absent second address line and phone number.
	 */
	public Shipment() {
		returnAddress.setName("Kitchen Press");
		returnAddress.setAddress1("100 Example St.");
		returnAddress.setAddress2("");
		returnAddress.setTown("Springfield");
		returnAddress.setPostcode("00000");
		returnAddress.setState("Example State");
		returnAddress.setIsoCountry("US");
		returnAddress.setPhone("");
		
		carrier=new Carrier();
	}

	public int getShipmentIndex() {
		return shipmentIndex;
	}

	public void setShipmentIndex(int shipmentIndex) {
		this.shipmentIndex = shipmentIndex;
	}

	/**
	 * Kept as plain text; nothing here parses or checks its format.
	 */
	public String getShipByDate() {
		return shipByDate;
	}

	public void setShipByDate(String shipByDate) {
		this.shipByDate = shipByDate;
	}

	public boolean isCanShipEarly() {
		return canShipEarly;
	}

	public void setCanShipEarly(boolean canShipEarly) {
		this.canShipEarly = canShipEarly;
	}

	public ShipTo getShipTo() {
		return shipTo;
	}

	public void setShipTo(ShipTo shipTo) {
		this.shipTo = shipTo;
	}

	public ReturnAddress getReturnAddress() {
		return returnAddress;
	}

	public void setReturnAddress(ReturnAddress returnAddress) {
		this.returnAddress = returnAddress;
	}

	public Carrier getCarrier() {
		return carrier;
	}

	public void setCarrier(Carrier carrier) {
		this.carrier = carrier;
	}
}
