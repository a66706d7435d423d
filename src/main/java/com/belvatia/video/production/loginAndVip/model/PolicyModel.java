/*
 * Plain data holder for a response: an int code, a msg string and a nested Obj with privContent.
 */
package com.belvatia.video.production.loginAndVip.model;

public class PolicyModel {

	/**
	 * Candidate values for code; the class itself never sets or checks code against them.
	 */
	public static final int SUCCESSCODE = 200;
	public static final int ERRORCODE = 0;
	public static final int USEREXISTCODE = 1;

	public int code;
	public String msg;
	public Obj obj;

	public static class Obj {
		public String privContent;
	}
}
