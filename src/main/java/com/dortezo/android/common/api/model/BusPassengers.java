/*
 * Public-field holder for one route's seat and payment counts, all kept as strings, with a list of
 * ChargeDetail records.
 */
package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class BusPassengers {
	public String routeId;
	public String seatCount;
	public String seatRemainCount;
	public String payedCount;
	public String noPayedCount;
	public String noChargeCount;
	public ArrayList<ChargeDetail> chargeDetails;
}
