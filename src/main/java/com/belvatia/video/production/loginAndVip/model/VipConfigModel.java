/*
 * A code plus a list of VipGoodsModel plans, which starts empty rather than null.
 */
package com.belvatia.video.production.loginAndVip.model;

import java.util.ArrayList;
import java.util.List;

public class VipConfigModel {
	private int code;
	private List<VipGoodsModel> obj = new ArrayList<>();

	public int getCode() { return code; }
	public List<VipGoodsModel> getObj() { return obj; }
}
