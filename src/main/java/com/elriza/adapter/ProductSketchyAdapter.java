/*
 * Feature-page product grid. GridViewAdapter binds the image, name and price in the
 * item_product_sketchy layout, and this subclass adds a struck-through market price.
 */
package com.elriza.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 专题页商品网格适配器：图片、名称、价格、市场价
 */
public class ProductSketchyAdapter extends GridViewAdapter {

	public ProductSketchyAdapter(List<MerchandiseInfo> list, Context context) {
		super(list, context, R.layout.item_product_sketchy);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView marketPrice = (TextView) row.findViewById(R.id.product_sketchy_marketPrice);
		// 市场价加删除线
		marketPrice.setPaintFlags(marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// A market price of 99 shows as ￥99.
		marketPrice.setText("￥" + ((MerchandiseInfo) getItem(position)).getMarketPrice());
		return row;
	}
}
