/*
 * Read-only holder for a reply's code, its message and the User it carries.
 */
package com.belvatia.video.production.loginAndVip.model;

public class ApiModel {
	private int code;
	private String msg;
	private User obj;

	public int getCode() { return code; }
	public String getMsg() { return msg; }
	public User getObj() { return obj; }
}
