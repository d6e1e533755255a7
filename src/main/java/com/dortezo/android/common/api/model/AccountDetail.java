/*
 * Plain public-field holder for an account summary: string amounts, a user name and a list of
 * Trade records.
 */
package com.dortezo.android.common.api.model;

import java.util.ArrayList;

public class AccountDetail {
	public String alipayAccount;
	public String in;
	public String out;
	public String remain;
	public String spend;
	public String userName;
	public ArrayList<Trade> trades;
}
