/*
 * Shows the given strings in the item_feedback layout, one per row, placing each in its
 * item_feedback_textview; all other behaviour comes from ArrayAdapter.
 */
package com.elriza.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cyredex.DayangShop.R;

/**
 * 意见反馈类型的下拉列表适配器
 */
public class TestArrayAdapter extends ArrayAdapter<String> {

	public TestArrayAdapter(Context context, String[] stringArray) {
		super(context, R.layout.item_feedback, R.id.item_feedback_textview, stringArray);
	}
}
