/*
 * Lists category merchandise as full-width image banners, like the promotional list but with a
 * shorter 20:7 height. The screen size is read once in the constructor and each newly inflated
 * row's image is sized from the width. BitmapUtils loads the picture on every bind.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elriza.entity.MerchandiseInfo;
import com.lidroid.xutils.BitmapUtils;
import com.cyredex.DayangShop.R;

import java.util.List;

public class HomeTypeListviewAdapter extends BaseAdapter {
	/**
	 * Filled once in the constructor; only the width feeds the layout math.
	 */
	int screenwidth;
	int screenheight;

	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;

	public HomeTypeListviewAdapter(List<MerchandiseInfo> list, Context context) {
		this.list = list;
		this.context = context;
		initScreenWidthHeight();

	}

	// 获取屏幕宽高的方法
	private void initScreenWidthHeight() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		screenwidth = wm.getDefaultDisplay().getWidth();
		screenheight = wm.getDefaultDisplay().getHeight();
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
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		// A fresh BitmapUtils per bind replaces the field.
		bitmapUtils = new BitmapUtils(context);
		MerchandiseInfo item = list.get(position);
		final viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater
					.from(context)
					.inflate(R.layout.item_home_listview_type_image, null);
			vh.image = (ImageView) convertView
					.findViewById(R.id.item_home_type_listviewimage);
			// 修改ListView 单个item的layout的宽高
			ViewGroup.LayoutParams para = vh.image.getLayoutParams();
			// Height is 7/20 of the width in integer math: 1080 px gives 378 px and 720 px gives
			// 252 px.
			para.height = screenwidth*7/20;
			para.width = screenwidth;
			vh.image.setLayoutParams(para);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		bitmapUtils.display(vh.image, item.getImageMerchandise());
		// Writes each bound position to standard output.
		System.out.println("===" + position);
		return convertView;
	}

	class viewHolder {
		ImageView image;

	}

}
