/*
 * Builds the footer row of a pull-up list from the xlistview_footer layout and gives it three
 * display states plus a bottom margin that grows as the user pulls up. setState swaps the hint
 * text for the progress bar while loading. setBottomMargin and getBottomMargin read and write the
 * content view's margin, and hide and show collapse or restore that view.
 */
package com.calrefen.pinhuo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

/**
 * XListView 的底部：“查看更多”提示，加载时换成进度圈
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * The three states accepted by setState; any other value shows the hint with the normal text,
	 * exactly like STATE_NORMAL.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		// Inflated with a null root, so the inflated layout has no layout params of its own;
		// addView supplies full width and wrap-content height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(moreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}

	/** 提示文字，如“第N页” */
	public TextView getMhitView() {
		return mHintView;
	}

	public void setState(int state) {
		mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The text is set even while loading, when the hint is hidden: only READY gets the ready
		// hint, and both NORMAL and LOADING get the normal one.
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** 上拉时底部抬起的高度 */
	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Negative heights are clamped, so a pull-back reported as -15 leaves a margin of 0.
		lp.bottomMargin = Math.max(height, 0);
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 收起（不能加载更多时） */
	public void hide() {
		// GONE rather than INVISIBLE, so the hidden footer takes no space until show is called.
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		mContentView.setVisibility(View.VISIBLE);
	}
}
