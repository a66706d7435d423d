/*
 * Read-only holder of a plan's name, price and original price, each kept as a String, not a
 * number.
 */
package com.belvatia.video.production.loginAndVip.model;

public class VipGoodsModel {
	private String productName;
	private String productPrice;
	private String productOriginalPrice;

	public String getProductName() { return productName; }
	public String getProductPrice() { return productPrice; }
	public String getProductOriginalPrice() { return productOriginalPrice; }
}
