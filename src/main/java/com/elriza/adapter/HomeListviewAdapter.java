/*
 * Drives the home page list, in which the first row is a fixed header layout and every later row
 * is a product card with name, price, image, size, hit count and warehouse label. getViewTypeCount
 * and getItemViewType split rows into these two kinds, so the list view recycles a header only
 * into the header slot and a card only into card slots. This keeps each tag cast matching its
 * holder. Position 0 still reads the first list element, so the list needs an entry at index 0
 * whose fields are never shown.
 */
package com.elriza.adapter;

import android.content.Context;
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
 * 首页列表的适配器
 * 
 */
public class HomeListviewAdapter extends BaseAdapter {

	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public HomeListviewAdapter(List<MerchandiseInfo> list, Context context) {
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

	// 两种条目类型
	final int TYPE_HEADER = 0;
	final int TYPE_PRODUCT = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// 第一条为 TYPE_HEADER，其余为 TYPE_PRODUCT
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header; for example, a list of 5 entries shows one header and 4
		// product cards.
		if (position == 0) {
			return TYPE_HEADER;
		} else {
			return TYPE_PRODUCT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		bitmapUtils = new BitmapUtils(context);
		final MerchandiseInfo info = list.get(position);
		HeaderHolder headerHolder = null;
		ProductHolder productHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_HEADER:
				// No views are looked up in the header layout and it gets an empty holder, since
				// nothing is bound into it.
				convertView= View.inflate(context, R.layout.activity_new, null);
				headerHolder = new HeaderHolder();
				convertView.setTag(headerHolder);
				break;
			case TYPE_PRODUCT:
				productHolder = new ProductHolder();
				convertView = View
						.inflate(context, R.layout.item_home_listview, null);
				productHolder.name = (TextView) convertView
						.findViewById(R.id.item_home_listview_name);
				productHolder.price = (TextView) convertView
						.findViewById(R.id.item_home_listview_price);
				productHolder.image = (ImageView) convertView
						.findViewById(R.id.item_home_listview_image);
				productHolder.bbsize = (TextView) convertView
						.findViewById(R.id.home_listview_bbsize);
				productHolder.baoshuiOrZhiyou = (TextView) convertView
						.findViewById(R.id.home_listview_baoshuiOrZhiyou);
				productHolder.hits = (TextView) convertView
						.findViewById(R.id.home_listview_hit);
				convertView.setTag(productHolder);
				break;
			}
		} else {
			// A recycled view arrives with the same type, so its tag is cast to that type's
			// holder.
			switch (type) {
			case TYPE_HEADER:
				headerHolder = (HeaderHolder) convertView.getTag();
				break;
			case TYPE_PRODUCT:
				productHolder = (ProductHolder) convertView.getTag();
				break;
			}
		}

		switch (type) {
		case TYPE_HEADER:
			break;
		case TYPE_PRODUCT:
			productHolder.bbsize.setText(info.getBbsize());
			productHolder.hits.setText(info.getHits());
			// The name is shown after ToDBC, below, converts its full-width characters to
			// half-width.
			productHolder.name.setText(ToDBC(info.getNameMerchandise()));
			productHolder.price.setText("￥" + info.getPriceMerchandise());
			// The image loads only when the trimmed address is non-empty. With a blank address the
			// image view is left as it was, and a null address throws.
			if(!info.getImageMerchandise().trim().equals("")){
				bitmapUtils.display(productHolder.image, info.getImageMerchandise().trim());
			}
			// Raises the warehouse label above its sibling views in the parent before its text is
			// set.
			productHolder.baoshuiOrZhiyou.bringToFront();
			// Concatenating with "" renders any value type as text, and null as "null".
			productHolder.baoshuiOrZhiyou.setText("" + info.getWarehousetype());
			break;
		}
		return convertView;
	}

	class HeaderHolder {
	}

	class ProductHolder {
		TextView name;
		TextView price;
		TextView baoshuiOrZhiyou;
		TextView bbsize;
		TextView hits;
		ImageView image;
	}

	/**
	 * 全角转半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		// Uses the same mapping as CollectionAdapter.ToDBC: U+3000 becomes a space and U+FF01 to
		// U+FF5E shift down by 65248. For example, full-width '１' (U+FF11) becomes '1' (U+0031).
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

}
