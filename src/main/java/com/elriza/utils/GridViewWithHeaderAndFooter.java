/*
 * Grid that can show one full-width header. addHeaderView wraps the view in a frame, and
 * setAdapter, when that frame exists, wraps the data adapter in HeaderAdapter, which puts a first
 * row of headerCells() cells ahead of the data. Cell 0 is the header frame and the other cells of
 * that row are invisible fillers of the same height. Item clicks are shifted back by the same
 * count, so listeners see data positions.
 */
package com.elriza.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可加头部的GridView：头部视图显示在网格上方，占满整行宽度(占用第一行的全部格子)。
 * 点击回调中的 position 是数据项在原adapter中的位置，不含头部。
 */
public class GridViewWithHeaderAndFooter extends GridView {
	/** 装头部视图的容器，测量时取整个网格的宽度 **/
	private FrameLayout headerFrame;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 添加头部视图，须在 setAdapter 之前调用 **/
	public void addHeaderView(View v) {
		// HeaderAdapter reads this field on every getView, so a later call replaces what the
		// header cell shows.
		headerFrame = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
				// Forces the frame to the grid's inner width so the header spans every column
				// instead of one column's width; e.g. 720 px wide with 10 px padding on each side
				// gives exactly 700.
				int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
				// Before the grid is measured the width is 0 or less, so the incoming spec is used
				// unchanged.
				if (width > 0) {
					widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				}
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		};
		headerFrame.addView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The header takes effect only if addHeaderView ran first; with no header, or with a null
		// adapter, the adapter is passed through as is.
		super.setAdapter(headerFrame == null || adapter == null ? adapter : new HeaderAdapter(adapter));
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header cells at click time; e.g. with 3 columns, grid position 4
				// reaches the listener as data position 1.
				listener.onItemClick(parent, view, position - headerCells(), id);
			}
		});
	}

	/** 头部占用的格子数：有头部时为一整行 **/
	private int headerCells() {
		// Clamped to at least 1, so a column count below 1, such as an unresolved auto-fit value
		// of -1, still reserves the header cell.
		return headerFrame == null ? 0 : Math.max(1, getNumColumns());
	}

	/** 在原adapter前加上头部这一行 **/
	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter inner;

		HeaderAdapter(ListAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			// E.g. 3 columns and 10 items give 13 cells.
			return headerCells() + inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			int n = headerCells();
			return position < n ? null : inner.getItem(position - n);
		}

		@Override
		public long getItemId(int position) {
			int n = headerCells();
			// Header cells report -1; data cells forward the shifted position to the inner
			// adapter.
			return position < n ? -1 : inner.getItemId(position - n);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Must be false, or the grid would skip isEnabled and treat the header cells as
			// clickable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int n = headerCells();
			return position >= n && inner.isEnabled(position - n);
		}

		@Override
		public int getViewTypeCount() {
			return inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int n = headerCells();
			// Header cells are marked as ignored, so the grid never recycles the header or the
			// fillers as data views.
			return position < n ? IGNORE_ITEM_VIEW_TYPE : inner.getItemViewType(position - n);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int n = headerCells();
			if (position >= n) {
				// Data positions pass through with the header offset removed; the ignored type
				// keeps header views out of convertView here.
				return inner.getView(position - n, convertView, parent);
			}
			if (position == 0) {
				return headerFrame;
			}
			// 头部行的其余格子：不可见，与头部同高
			View filler = new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
							headerFrame.getMeasuredHeight());
				}
			};
			filler.setVisibility(View.INVISIBLE);
			return filler;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the inner adapter, so its data changes refresh the grid.
			inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			inner.unregisterDataSetObserver(observer);
		}
	}
}
