/*
 * A single callback that reports a request's result as a code and a message.
 */
package com.belvatia.video.production.loginAndVip.wechatpay;

public interface OnRequestListener {
	/** code 0 means paid. */
	void onCallback(int code, String msg);
}
