/*
 * Lists ShopEntity brands under letter headers. Each row shows its name, and the catalog view
 * above it appears only when the row's orderby letter differs from the row before. Groups come out
 * right only if the list is already sorted by that letter.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriza.entity.ShopEntity;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 品牌按字母分组的列表适配器：每组第一行上方显示该组的字母(orderby)
 */
public class OrderbyAdapter extends BaseAdapter {
	private List<ShopEntity> list;
	private Context context;

	public OrderbyAdapter(List<ShopEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopEntity info = list.get(position);
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_member_item, null);
			vh.catalog = (TextView) convertView.findViewById(R.id.catalog);
			vh.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// 与上一行的字母不同时，这一行是该组的第一行
		String letter = info.getOrderby();
		// For letters A, A, B, rows 0 and 2 show their header and row 1 hides it. String.valueOf
		// turns a null letter into the text null, which never equals a null letter on the previous
		// row, so such a row always gets a header.
		if (position == 0 || !String.valueOf(letter).equals(list.get(position - 1).getOrderby())) {
			vh.catalog.setVisibility(View.VISIBLE);
			vh.catalog.setText(letter);
		} else {
			// GONE rather than INVISIBLE, so a hidden header takes no space. Both branches set
			// visibility because a recycled row may still show an old header.
			vh.catalog.setVisibility(View.GONE);
		}
		vh.title.setText(info.getName());
		return convertView;
	}

	class viewHolder {
		TextView catalog;
		TextView title;
	}
}
