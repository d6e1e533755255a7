/*
 * Public-field holder for one charge on a route, joining the User, payment text, status strings
 * and the chosen Insurance.
 */
package com.dortezo.android.common.api.model;

public class ChargeDetail {
	public String routeId;
	public String chargeDate;
	public User user;
	public String chargePrice;
	public String payExpiredTime;
	public String payBody;
	public String paySubject;
	public String insuranceFree;
	public String insuranceAvailable;
	public String insurancePrice;
	public String buyInsuranceState;
	public String chargeStatus;
	public String tradeNo;
	public String assessStatus;
	public String pubAssessStatus;
	public String insuranceStatus;
	public Insurance insurance;
}
