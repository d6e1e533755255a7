/*
 * Public-field holder for the orders on one date and route, with an unassessed count and their
 * ChargeDetail list.
 */
package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class OrderDetail {
	public String orderDate;
	public String unAssessCount;
	public String routeId;
	public ArrayList<ChargeDetail> chargeDetails;
}
