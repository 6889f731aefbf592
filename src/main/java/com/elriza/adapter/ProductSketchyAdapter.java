package com.elriza.adapter;

import android.content.Context;
import android.graphics.Paint;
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
 * 专题页商品网格适配器：图片、名称、价格、市场价
 */
public class ProductSketchyAdapter extends BaseAdapter {
	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public ProductSketchyAdapter(List<MerchandiseInfo> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_sketchy, null);
			vh.image = (ImageView) convertView.findViewById(R.id.product_sketchy_img);
			vh.name = (TextView) convertView.findViewById(R.id.product_sketchy_name);
			vh.price = (TextView) convertView.findViewById(R.id.product_sketchy_price);
			vh.marketPrice = (TextView) convertView.findViewById(R.id.product_sketchy_marketPrice);
			// 市场价加删除线
			vh.marketPrice.setPaintFlags(vh.marketPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		bitmapUtils.display(vh.image, info.getImageMerchandise());
		vh.name.setText(info.getNameMerchandise());
		vh.price.setText("￥" + info.getPriceMerchandise());
		vh.marketPrice.setText("￥" + info.getMarketPrice());
		return convertView;
	}

	class viewHolder {
		ImageView image;
		TextView name;
		TextView price;
		TextView marketPrice;
	}
}
