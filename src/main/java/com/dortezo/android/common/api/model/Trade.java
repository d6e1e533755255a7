/*
 * Public-field holder for one trade line: title, subtitle, price, date and type as strings.
 */
package com.dortezo.android.common.api.model;

public class Trade {
	public String title;
	public String subTitle;
	public String price;
	public String tradeDate;
	public String type;
}
