/*
 * Second-level category grid adapter. It adds nothing to MyGridViewAdapter and only narrows the
 * constructor to an ArrayList.
 */
package com.elriza.adapter;

import android.content.Context;

import com.elriza.entity.ShopEntity;

import java.util.ArrayList;

/**
 * 二级分类网格适配器(图片加名称)：与商品类别的 MyGridViewAdapter 相同
 */
public class Pro_type_adapter extends MyGridViewAdapter {

	public Pro_type_adapter(ArrayList<ShopEntity> list, Context context) {
		super(list, context);
	}
}
