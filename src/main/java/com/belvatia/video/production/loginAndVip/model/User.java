/*
 * Account data for one user: names, password, login type and VIP state. Setters exist only for the
 * password, the VIP flag, the VIP type, the order number and the failed flag. UserManager stores
 * it as JSON.
 */
package com.belvatia.video.production.loginAndVip.model;

public class User {
	private String username;
	private String password;
	private String nickName;
	/** "1" an account of this app, "2" a WeChat login. */
	private String loginType;
	/**
	 * UserManager.isVip treats 1 as VIP and any other value as not.
	 */
	private int isVip;
	/** "0" lifetime; see VipTypeUtils. */
	private String vipType;
	private String vipDay;
	private String orderNo;
	private boolean openVipFaild;

	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getNickName() { return nickName; }
	public String getLoginType() { return loginType; }
	public int getIsVip() { return isVip; }
	public void setIsVip(int isVip) { this.isVip = isVip; }
	public String getVipType() { return vipType; }
	public void setVipType(String vipType) { this.vipType = vipType; }
	public String getVipDay() { return vipDay; }
	public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
	public void setOpenVipFaild(boolean openVipFaild) { this.openVipFaild = openVipFaild; }
}
