/*
 * Binds MerchandiseInfo items to grid cells that show an image loaded by BitmapUtils, a name and a
 * price prefixed with ￥. The row layout is chosen in the constructor. Subclasses pass their own
 * layout, reuse getView, and then fill their extra views on the row it returns. Any such layout
 * must contain the three view ids this class looks up.
 */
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
 * 商品列表(网格)适配器：图片、名称、价格
 */
public class GridViewAdapter extends BaseAdapter {
	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * The layout resource inflated for every new row; it is fixed for the adapter's lifetime.
	 */
	private int layout;

	public GridViewAdapter(List<MerchandiseInfo> list, Context context) {
		this(list, context, R.layout.item_gridview_layout);
	}

	/** 另一种行布局：同样含 iv_gv_item_image、tv_gv_item_Name、tv_gv_item_price */
	protected GridViewAdapter(List<MerchandiseInfo> list, Context context, int layout) {
		super();
		this.list = list;
		this.context = context;
		this.layout = layout;
		// One BitmapUtils per adapter, shared by all rows for image loading.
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
			convertView = LayoutInflater.from(context).inflate(layout, null);
			vh.image = (ImageView) convertView.findViewById(R.id.iv_gv_item_image);
			vh.name = (TextView) convertView.findViewById(R.id.tv_gv_item_Name);
			vh.price = (TextView) convertView.findViewById(R.id.tv_gv_item_price);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		// These are set on every bind, fresh or recycled, so a reused cell never keeps the
		// previous item's image or text. A price of 12.5 reads ￥12.5.
		bitmapUtils.display(vh.image, info.getImageMerchandise());
		vh.name.setText(info.getNameMerchandise());
		vh.price.setText("￥" + info.getPriceMerchandise());
		return convertView;
	}

	class viewHolder {
		ImageView image;
		TextView name;
		TextView price;
	}
}
