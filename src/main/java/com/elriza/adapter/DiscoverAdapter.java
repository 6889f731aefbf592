/*
 * Renders the discover page as a column of full-width merchandise banners. The constructor reads
 * the default display's size once. getView uses that width to size each new image to the screen
 * width at a 50:21 aspect, then lets BitmapUtils load the picture. Only the image is bound from
 * each item.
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

/**
 * 发现的页面的适配器
 * 
 */
public class DiscoverAdapter extends BaseAdapter {

	private CollectionAdapter.DeleteCollectionInterface deleteCollectionInterface;
	
	private List<MerchandiseInfo> list;
	private Context context;
	private BitmapUtils bitmapUtils;
	/**
	 * Set once in the constructor and not updated afterwards; only the width feeds the layout
	 * math.
	 */
	int screenwidth;
	int screenheight;
	
	
	
	public DiscoverAdapter(List<MerchandiseInfo> list,Context context){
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		bitmapUtils = new BitmapUtils(context);
		MerchandiseInfo item = list.get(position);
		final viewHolder vh;
		if (convertView == null){
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_discover, null);
			vh.image = (ImageView) convertView.findViewById(R.id.iem_listview_discoverImage);
			// 修改Listview ImageList的单个item的layout的宽高
			ViewGroup.LayoutParams para = vh.image.getLayoutParams();
			// Integer math: a 1080 px wide screen gives 1080*21/50 = 453 px, since 453.6 is
			// truncated.
			para.height = screenwidth*21/50;
			para.width = screenwidth;
			vh.image.setLayoutParams(para);
			convertView.setTag(vh);
		}else{
			vh = (viewHolder) convertView.getTag();
		}
		// The image is loaded on every bind, so a recycled row shows the current item's picture.
		bitmapUtils.display(vh.image, item.getImageMerchandise());
		return convertView;
	}

	class viewHolder{
		ImageView image;
	}
	
}
