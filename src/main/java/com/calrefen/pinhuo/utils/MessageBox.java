/*
 * Builds the app's alert dialogs. Every public method goes through create, which inflates a layout
 * at 80% of screen width and fills the title and message. Each button goes through button, which
 * sets its text, tags it with the dialog and wires either the caller's listener or a default
 * dismiss. A listener from a caller must close the dialog itself, reading it from the tag. The
 * static canShowDialog flag lets a cancelled request swallow exactly one following error prompt.
 */
package com.calrefen.pinhuo.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

/**
 * 提示框。按钮的 OnClickListener 收到的 v.getTag() 是这个 Dialog（输入框的是
 * v.getTag(R.id.tag0) = EditText、v.getTag(R.id.tag1) = Dialog），由调用者自己关闭。
 */
public class MessageBox {

	/**
	 * 进度框上按键（取消加载、中止上传）时置为 false：被中止的请求随后的那一个
	 * promptDialog(msg, context) 错误提示不再弹出，之后恢复为 true。
	 */
	public static boolean canShowDialog = true;

	/** 一个“确定”按钮的提示，点了关闭；canShowDialog 为 false 时不弹，返回 null */
	public static Dialog promptDialog(String msg, Context context) {
		// One-shot suppression: the flag is reset here, so only the first prompt after a cancel is
		// skipped, and callers of this overload must handle a null return.
		if (!canShowDialog) {
			canShowDialog = true;
			return null;
		}
		return promptDialog(msg, context, null);
	}

	/** 一个“确定”按钮的提示，按钮交给 listener（为 null 时点了关闭） */
	public static Dialog promptDialog(String msg, Context context, View.OnClickListener listener) {
		Dialog dialog = create(context, R.layout.dialog_normal, null, msg);
		// The single-button form reuses the two-button layout with the cancel button hidden.
		dialog.findViewById(R.id.dialog_quxiao).setVisibility(View.GONE);
		button(dialog, R.id.dialog_queding, context.getString(R.string.ensure), listener);
		dialog.show();
		return dialog;
	}

	/** “取消”“确定”两个按钮，取消只关闭 */
	public static Dialog promptTwoDialog(String msg, Context context, View.OnClickListener okListener) {
		return promptTwoDialog(null, msg, context, okListener);
	}

	/** 带标题的两按钮提示 */
	public static Dialog promptTwoDialog(String title, String msg, Context context,
			View.OnClickListener okListener) {
		// A null listener1 makes the cancel button fall back to dismissing.
		return promptTwoDialog(title, context.getString(R.string.cancel),
				context.getString(R.string.ensure), msg, context, null, okListener);
	}

	/** 两个按钮：左 btn1Text 交给 listener1，右 btn2Text 交给 listener2 */
	public static Dialog promptTwoDialog(String btn1Text, String btn2Text, String msg,
			Context context, View.OnClickListener listener1, View.OnClickListener listener2) {
		// A null title becomes the default "提示" in create.
		return promptTwoDialog(null, btn1Text, btn2Text, msg, context, listener1, listener2);
	}

	private static Dialog promptTwoDialog(String title, String btn1Text, String btn2Text,
			String msg, Context context, View.OnClickListener listener1,
			View.OnClickListener listener2) {
		Dialog dialog = create(context, R.layout.dialog_normal, title, msg);
		button(dialog, R.id.dialog_quxiao, btn1Text, listener1);
		button(dialog, R.id.dialog_queding, btn2Text, listener2);
		dialog.show();
		return dialog;
	}

	/** 输入框提示：hint 为提示文字，text 为初始内容 */
	public static Dialog promptEtDialog(String title, String hint, String text, Context context,
			View.OnClickListener okListener) {
		// msg is null, so create leaves the message view untouched.
		Dialog dialog = create(context, R.layout.dialog_edittext, title, null);
		EditText et = (EditText) dialog.findViewById(R.id.editText1);
		et.setHint(hint);
		et.setText(text);
		button(dialog, R.id.dialog_quxiao, context.getString(R.string.cancel), null);
		View ok = button(dialog, R.id.dialog_queding, context.getString(R.string.ensure), okListener);
		// These keyed tags sit beside the plain dialog tag set by button, so okListener can read
		// the EditText from tag0 and the dialog from tag1 or getTag().
		ok.setTag(R.id.tag0, et);
		ok.setTag(R.id.tag1, dialog);
		dialog.show();
		return dialog;
	}

	/** 宽为屏宽80%的对话框；title 为 null 时用“提示”，msg 为 null 时不设 */
	private static Dialog create(Context context, int layout, String title, String msg) {
		Dialog dialog = new Dialog(context, R.style.sc_FullScreenDialog);
		View view = LayoutInflater.from(context).inflate(layout, null);
		// The width is 80% of the screen in pixels (1080 px gives 864), and the height wraps its
		// content.
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				(int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		((TextView) view.findViewById(R.id.dialog_title)).setText(title == null ? "提示" : title);
		if (msg != null) {
			((TextView) view.findViewById(R.id.dialog_message)).setText(msg);
		}
		return dialog;
	}

	/** 按钮的 tag 为对话框；没有 listener 时点了关闭 */
	private static View button(final Dialog dialog, int id, String text, View.OnClickListener listener) {
		TextView b = (TextView) dialog.findViewById(id);
		b.setText(text);
		b.setTag(dialog);
		// Each default listener closes over its own dialog.
		b.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return b;
	}
}
