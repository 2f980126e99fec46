/*
 * Bottom popup for choosing where a photo comes from; both source buttons share one listener from
 * the caller, and cancel only dismisses.
 */
package com.calrefen.pinhuo.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calrefen.pinhuo.R;

/**
 * 选照片来源的底部弹框：拍照 / 从相册选 / 取消；前两个交给 itemsOnClick（按 v.getId() 区分）
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		// Full width, with the height wrapping its content, and focusable so it takes input before
		// the screen beneath.
		super(LayoutInflater.from(context).inflate(R.layout.photopopup, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here does not notify the caller's listener.
				dismiss();
			}
		});
		// 有背景才能点外面或按返回键关闭
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
