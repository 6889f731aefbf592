/*
 * Stand-in for the GridViewGallery widget: a LinearLayout holding a paged grid (a ViewPager whose pages hold up to
 * COLUMNS x ROWS items) of ChannelInfoBean items, each an icon (loaded from its URL with BitmapUtils), its name and
 * its price. Tapping an item tells that bean's onGridViewItemClickListener the item's position in the list. A
 * "page/pages" line shows under the grid when there is more than one page.
 */
package com.tigan.details.bean;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class GridViewGallery extends LinearLayout {

	private static final int COLUMNS = 3, ROWS = 2, PER_PAGE = COLUMNS * ROWS;

	private final List<ChannelInfoBean> items;
	private final BitmapUtils bitmapUtils;
	private final float density;

	public GridViewGallery(Context context, List<ChannelInfoBean> items) {
		super(context);
		this.items = items;
		bitmapUtils = new BitmapUtils(context);
		density = context.getResources().getDisplayMetrics().density;
		setOrientation(VERTICAL);
		final int pages = (items.size() + PER_PAGE - 1) / PER_PAGE;
		WrapContentPager pager = new WrapContentPager(context);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = buildPage(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (pages > 1) {
			final TextView indicator = new TextView(context);
			indicator.setGravity(Gravity.CENTER);
			indicator.setText("1/" + pages);
			pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					indicator.setText((position + 1) + "/" + pages);
				}
			});
			addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private View buildPage(int page) {
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(VERTICAL);
		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(getContext());
			for (int c = 0; c < COLUMNS; c++) {
				int position = page * PER_PAGE + r * COLUMNS + c;
				View cell = position < items.size() ? buildCell(position) : new View(getContext());
				row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
			rows.addView(row);
			if ((page * PER_PAGE + (r + 1) * COLUMNS) >= items.size()) {
				break;
			}
		}
		return rows;
	}

	private View buildCell(final int position) {
		final ChannelInfoBean bean = items.get(position);
		int pad = (int) (4 * density);
		LinearLayout cell = new LinearLayout(getContext());
		cell.setOrientation(VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(pad, pad, pad, pad);
		ImageView icon = new ImageView(getContext());
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		cell.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (80 * density)));
		bitmapUtils.display(icon, bean.getIconUrl());
		TextView name = new TextView(getContext());
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setText(bean.getName());
		cell.addView(name);
		TextView price = new TextView(getContext());
		price.setText(bean.getPrice() == null ? "" : "￥" + bean.getPrice());
		cell.addView(price);
		cell.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean.getOnClickListener() != null) {
					bean.getOnClickListener().ongvItemClickListener(position);
				}
			}
		});
		return cell;
	}

	/** A ViewPager as tall as its tallest page when its height is not fixed. */
	private static final class WrapContentPager extends ViewPager {

		WrapContentPager(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				return;
			}
			int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
			int tallest = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				tallest = Math.max(tallest, child.getMeasuredHeight());
			}
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(tallest, MeasureSpec.EXACTLY));
		}
	}
}
