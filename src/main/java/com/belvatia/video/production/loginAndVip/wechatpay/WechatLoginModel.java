package com.belvatia.video.production.loginAndVip.wechatpay;

/** WeChat's answer to the sign-in code. */
public class WechatLoginModel {
	public String access_token;
	public String openid;
}
