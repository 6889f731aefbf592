/*
 * Configures DistributionListActivity for the downline-commission list: it names the layout and
 * the method string "next", and turns each JSON record into a title and a detail line.
 */
package com.elriza.cang;

import com.cyredex.DayangShop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下级佣金：下级分销商及其带来的佣金
 *
 */
public class NextActivity extends DistributionListActivity {

	@Override
	protected int layout() {
		return R.layout.activity_next;
	}

	@Override
	protected String method() {
		return "next";
	}

	@Override
	protected String name(JSONObject object) throws JSONException {
		return object.getString("username");
	}

	@Override
	protected String info(JSONObject object) throws JSONException {
		// E.g. commission "8.00" gives 佣金：¥8.00, four spaces, then createDate; a missing key makes
		// getString throw JSONException.
		return "佣金：¥" + object.getString("commission") + "    " + object.getString("createDate");
	}
}
