package com.belvatia.video.production.loginAndVip.wechatpay;

public class WechatUserInfo {
	public String openid;
	public String nickname;
	/** Set only when WeChat refused the request. */
	public String errcode;
}
