/*
 * A read-only holder for one int code.
 */
package com.belvatia.video.production.loginAndVip.model;

public class AdConfigModel {
	private int code;

	public int getCode() { return code; }
}
