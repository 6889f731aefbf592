package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 订单详情中的商品列表适配器：图片、名称、数量、价格
 */
public class OrderDetailsProductAdapter extends BaseAdapter {
	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public OrderDetailsProductAdapter(List<MerchandiseInfo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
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
		MerchandiseInfo info = list.get(position);
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_order_details_product, null);
			vh.image = (ImageView) convertView.findViewById(R.id.order_details_productimage);
			vh.name = (TextView) convertView.findViewById(R.id.order_details_productname);
			vh.number = (TextView) convertView.findViewById(R.id.order_details_productnumber);
			vh.price = (TextView) convertView.findViewById(R.id.order_details_productprice);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		bitmapUtils.display(vh.image, info.getImageMerchandise());
		vh.name.setText(info.getNameMerchandise());
		vh.number.setText("x" + info.getNumberMerchandise());
		vh.price.setText("￥" + info.getPriceMerchandise());
		return convertView;
	}

	class viewHolder {
		ImageView image;
		TextView name;
		TextView number;
		TextView price;
	}
}
