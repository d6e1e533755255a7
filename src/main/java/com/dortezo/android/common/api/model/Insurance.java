/*
 * Public-field holder for one insurance option, with its flags kept as strings.
 */
package com.dortezo.android.common.api.model;

public class Insurance {
	public String type;
	public String name;
	public String price;
	public String isSelect;
	public String isFree;
	public String isOpen;
}
