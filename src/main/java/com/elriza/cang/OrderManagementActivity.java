/*
 * Configures DistributionListActivity for orders sold through the store, with the method string
 * "orders" and row text built from each order's JSON fields.
 */
package com.elriza.cang;

import com.cyredex.DayangShop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理：通过我的店铺售出的订单
 *
 */
public class OrderManagementActivity extends DistributionListActivity {

	@Override
	protected int layout() {
		return R.layout.activity_order_management;
	}

	@Override
	protected String method() {
		return "orders";
	}

	@Override
	protected String name(JSONObject object) throws JSONException {
		// E.g. productname "Tea" and quantity "3" give "Tea ×3"; any missing key throws
		// JSONException.
		return object.getString("productname") + " ×" + object.getString("quantity");
	}

	@Override
	protected String info(JSONObject object) throws JSONException {
		// Three lines: the order number, then the amount and the commission separated by four
		// spaces, then createDate.
		return "订单号：" + object.getString("orderSn") + "\n金额：¥" + object.getString("totalAmount")
				+ "    佣金：¥" + object.getString("commission") + "\n" + object.getString("createDate");
	}
}
