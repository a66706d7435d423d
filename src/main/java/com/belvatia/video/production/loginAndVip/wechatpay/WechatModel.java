/*
 * Immutable set of the five order values for one WeChat Pay request, fixed at construction.
 * Because totalFee is a String, 1.50 yuan is passed as "150".
 */
package com.belvatia.video.production.loginAndVip.wechatpay;

/** One order for WeChat Pay; totalFee is in fen. */
public class WechatModel {
	public final String orderNo;
	public final String totalFee;
	public final String body;
	public final String packageName;
	public final String notifyUrl;

	public WechatModel(String orderNo, String totalFee, String body, String packageName, String notifyUrl) {
		this.orderNo = orderNo;
		this.totalFee = totalFee;
		this.body = body;
		this.packageName = packageName;
		this.notifyUrl = notifyUrl;
	}
}
