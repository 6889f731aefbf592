/*
 * Shows collected merchandise as rows with an image loaded by xUtils BitmapUtils, a name converted
 * from full-width to half-width characters, and a price framed by a yuan sign and unit. Delete
 * taps are reported through a callback that the owner registers. The list passed to the
 * constructor is read on each call, and the delete callback must be set before the first tap.
 * ToDBC is a static helper that also works on its own.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elriza.entity.MerchandiseInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.ArrayList;

/*
 * 我的收藏的适配器
 * 
 */
public class CollectionAdapter extends BaseAdapter {

	/**
	 * Stays null until setDeleteCollectionInterface runs, so a delete tap before then throws.
	 */
	private DeleteCollectionInterface deleteCollectionInterface;
	
	private ArrayList<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	
	
	
	public void setDeleteCollectionInterface(
			DeleteCollectionInterface deleteCollectionInterface) {
		this.deleteCollectionInterface = deleteCollectionInterface;
	}

	public CollectionAdapter(ArrayList<MerchandiseInfo> list,Context context){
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		System.out.println("33333");
		// A new BitmapUtils is built on each getView call and replaces the field, so the field
		// only holds the loader from the latest bind.
		bitmapUtils = new BitmapUtils(context);
		MerchandiseInfo item = list.get(position);
		final viewHolder vh;
		if (convertView == null){
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_collection_listview, null);
			System.out.println("44444444");
			vh.collection_image = (ImageView) convertView.findViewById(R.id.collection_image);
			vh.collection_name =(TextView) convertView.findViewById(R.id.collection_name);
			vh.collection_price =(TextView) convertView.findViewById(R.id.collection_price);
			vh.collection_delete=(LinearLayout) convertView.findViewById(R.id.collection_delete);
			convertView.setTag(vh);
		}else{
			vh = (viewHolder) convertView.getTag();
		}
		bitmapUtils.display(vh.collection_image, item.getImageMerchandise());
		// trim() runs before the width conversion, so it strips only characters up to U+0020. A
		// leading U+3000 survives trim and then becomes an ordinary space.
		vh.collection_name.setText(ToDBC(item.getNameMerchandise().trim()));
		// For a price of 99 the row reads ￥99元.
		vh.collection_price.setText("￥"+item.getPriceMerchandise()+"元");
		// The listener is reset on every bind, so a reused row reports its current position.
		vh.collection_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteCollectionInterface.deleteCollection(position);
			}
		});
		return convertView;
	}

	class viewHolder{
		ImageView collection_image;
		TextView collection_name;
		TextView collection_price;
		LinearLayout collection_delete;
	}
	/**
	 * 全角转半角的
	 * 
	 * @param input String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {
		// Works on a char-array copy. U+3000 becomes an ASCII space, and each char from U+FF01 to
		// U+FF5E is shifted down by 65248 (0xFEE0) into U+0021 to U+007E; for example, full-width
		// A (U+FF21) becomes 'A' (U+0041). All other chars pass unchanged, including U+FF00 and
		// U+FF5F. A null input throws and an empty input returns an empty string.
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
	
	/*
	 * 删除收藏商品的接口
	 */
	public interface DeleteCollectionInterface{
		public void deleteCollection(int position);
	}
	
}
