/*
 * Popup offering camera, gallery and cancel: the caller's listener handles the first two buttons,
 * and cancel only dismisses the popup.
 */
package com.elriza.uploadpic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cyredex.DayangShop.R;

/**
 * 选择图片的弹出框：拍照、从相册中选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * @param context 上下文
	 * @param itemsOnClick 拍照(R.id.takePhotoBtn)和相册(R.id.pickPhotoBtn)按钮的点击监听
	 */
	public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null);
		// One listener gets both buttons, so it must tell them apart by view id and dismiss the
		// popup itself when it needs to.
		view.findViewById(R.id.takePhotoBtn).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.pickPhotoBtn).setOnClickListener(itemsOnClick);
		// 取消按钮：关闭弹出框
		view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so back or a touch outside closes it; the background
		// drawable is set because older platform versions dismiss on outside touches only when one
		// exists.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
