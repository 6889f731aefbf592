/*
 * Lists product comments, showing each reviewer's name, the time, a star rating and the text. The
 * rating is parsed from the comment's source string on every bind and falls back to zero stars.
 */
package com.elriza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elriza.entity.Comment;
import com.cyredex.DayangShop.R;

import java.util.List;

/**
 * 商品评价列表适配器：评价人、时间、评分、内容
 */
public class ProductEvaluationAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> list;

	public ProductEvaluationAdapter(Context context, List<Comment> list) {
		super();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = list.get(position);
		viewHolder vh;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_evaluation_listview, null);
			vh.name = (TextView) convertView.findViewById(R.id.product_name);
			vh.time = (TextView) convertView.findViewById(R.id.product_time);
			vh.rating = (RatingBar) convertView.findViewById(R.id.productEvaluation_ratingBar);
			vh.content = (TextView) convertView.findViewById(R.id.product_content);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		vh.name.setText(comment.getName());
		vh.time.setText(comment.getTime());
		// Starts at 0 so that a missing or non-numeric score leaves the rating bar empty. For
		// example, 4.5 gives four and a half stars, while null or abc throws, is caught below and
		// keeps 0.
		float score = 0;
		try {
			score = Float.parseFloat(comment.getSource());
		} catch (Exception e) {
			// 没有评分时不显示星
		}
		// Always set, even to 0, so a recycled row never keeps the previous comment's stars.
		vh.rating.setRating(score);
		vh.content.setText(comment.getContent());
		return convertView;
	}

	class viewHolder {
		TextView name;
		TextView time;
		RatingBar rating;
		TextView content;
	}
}
