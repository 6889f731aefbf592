/*
 * Fills a list of brands in which each row is an image, fetched by BitmapUtils from the
 * commodity's image value, plus a text view holding its brand id. Rows are recycled through a
 * holder kept in the view's tag, and the constructor's list is read on every call.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elriza.entity.Commodity;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 品牌列表的适配器
 * 
 */
public class CommodityAdapter extends BaseAdapter {

	private Context context;
	private List<Commodity> list;
	private BitmapUtils bitmapUtils;
	/**
	 * The brand list's address.
	 */
	private static String BRAND_LIST_URL="http://api.brand-shop.example/app/brand!list.action";  

	public CommodityAdapter(Context context, List<Commodity> list){
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertview, ViewGroup viewGroup) {
		// The loader is rebuilt on each bind and overwrites the field.
		bitmapUtils = new BitmapUtils(context);
		Commodity commodity = list.get(position);
		viewHolder vh;
		// Inflation and view lookups happen only when no recycled view is offered; a reused view
		// gets its holder back from the tag.
		if (convertview == null) {
			vh = new viewHolder();
			LayoutInflater.from(context);
			convertview = LayoutInflater.from(context).inflate(
					R.layout.item_commodity, null);
			vh.image = (ImageView) convertview.findViewById(R.id.image);
			vh.brandid = (TextView) convertview.findViewById(R.id.brandid);
			convertview.setTag(vh);
		} else {
			vh = (viewHolder) convertview.getTag();
		}
		 // The image value is a full address.
		 bitmapUtils.display(vh.image, commodity.getImage());
		 // The text is set on every bind, recycled or not, so a reused row never keeps the
		 // previous brand id.
		 vh.brandid.setText(commodity.getBrandid());
		return convertview;
	}

	class viewHolder {
		private ImageView image;
		private TextView brandid;
	}

}
