/*
 * Shows the products of an order. GridViewAdapter binds the image, name and price in the
 * order-details row layout, and this class adds the quantity.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 订单详情中的商品列表适配器：图片、名称、数量、价格
 */
public class OrderDetailsProductAdapter extends GridViewAdapter {

	public OrderDetailsProductAdapter(List<MerchandiseInfo> list, Context context) {
		super(list, context, R.layout.item_order_details_product);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the shared views first. The quantity view is then looked up on the
		// returned row every call, so a count of 3 shows as x3.
		View row = super.getView(position, convertView, parent);
		((TextView) row.findViewById(R.id.order_details_productnumber))
				.setText("x" + ((MerchandiseInfo) getItem(position)).getNumberMerchandise());
		return row;
	}
}
