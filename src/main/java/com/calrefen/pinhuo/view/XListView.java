/*
 * ListView with a pull-down header and a pull-up footer. Drags resize the header, through its
 * inner container's height, or the footer, through its bottom margin, scaled down by OFFSET_RADIO.
 * On release, a header taller than mHeaderHeight starts a refresh, and a footer margin over
 * PULL_LOAD_MORE_DELTA starts a load. mPullRefreshing and mPullLoading allow one request of each
 * kind until the caller ends it with stopRefresh or stopLoadMore.
 */
package com.calrefen.pinhuo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrefen.pinhuo.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的 ListView。头部总是第0行，所以条目的 position 比数据下标大1。
 */
public class XListView extends ListView {

	/** 上拉超过这个高度（px）松手就加载更多 */
	private final static int PULL_LOAD_MORE_DELTA = 50;
	/** 拉动距离与头/底高度变化之比 */
	private final static float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is in progress; it is reset on release or cancel.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	/**
	 * 60 dp in pixels: pulling past it arms a refresh, and the header rests at this height while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	private XListViewFooter mFooterView;
	/**
	 * Loading more stays off until setPullLoadEnable(true).
	 */
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderView.setGravity(Gravity.BOTTOM);
		View container = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// The container starts at height 0 and grows by changing this height; bottom gravity keeps
		// its content at the lower edge.
		mHeaderView.addView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = container.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) container.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = container.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且要在 setAdapter 之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the header still stretches when pulled but shows nothing.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling again clears an unfinished load so the footer can be used.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	public XListViewFooter getFootView() {
		return mFooterView;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getVisibleHeight() {
		return mHeaderView.getChildAt(0).getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		View container = mHeaderView.getChildAt(0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		// Clamped so pushing up never gives a negative height.
		lp.height = Math.max(height, 0);
		container.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// The hint switches to ready once the header is taller than mHeaderHeight.
			mHeaderHint.setText(getVisibleHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		// Keeps the header pinned at the top while it grows.
		setSelection(0);
	}

	/** 刷新中停在头部高度，否则收起 */
	private void resetHeaderHeight() {
		setVisibleHeight(mPullRefreshing ? mHeaderHeight : 0);
		mHeaderHint.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: R.string.xlistview_header_hint_normal);
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			// For example, a margin of 60 is over 50, so the footer shows ready.
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			mFooterView.setState(XListViewFooter.STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header reacts only at the top, while open or on a downward move. The footer
			// reacts only at the last row, while open or on an upward move. A 36 px drag becomes
			// 20 px of change.
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so upward drags (negative deltaY) grow the footer.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every other action, including up and cancel, ends the drag.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Starts once per pull; resetHeaderHeight then holds the header at mHeaderHeight
				// while mPullRefreshing is true.
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer snaps back to no margin whether or not a load began.
				mFooterView.setBottomMargin(0);
			}
			break;
		}
		// Always passed on so normal list scrolling continues.
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新与加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
