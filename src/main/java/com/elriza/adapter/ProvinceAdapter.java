/*
 * Supplies province rows to a list or drop-down: each AddressProvince becomes one item_province
 * row showing its province title, and a recycled row reuses the TextView cached in its tag.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elriza.entity.AddressProvince;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 省份下拉列表适配器
 */
public class ProvinceAdapter extends BaseAdapter {
	private List<AddressProvince> list;
	private Context context;

	public ProvinceAdapter(List<AddressProvince> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh;
		// Only a fresh row is inflated and given a holder; recycled rows already carry theirs, so
		// findViewById runs once per row view.
		if (convertView == null) {
			vh = new viewHolder();
			convertView = View.inflate(context, R.layout.item_province, null);
			vh.title = (TextView) convertView.findViewById(R.id.province_textview);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		vh.title.setText(list.get(position).getProvinceTitle());
		return convertView;
	}

	class viewHolder {
		TextView title;
	}
}
