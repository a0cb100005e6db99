/*
 * Pull-to-refresh runs as a small state machine driven by touch events: DONE, PULL while dragging,
 * RELEASE once the header passes the threshold, and REFRESHING after release. While REFRESHING,
 * further pulls are ignored until the owner calls onRefreshComplete. Load-more is separate: it is
 * driven by scroll-state changes and ignores the pull state.
 */
package com.fenvoza.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvoza.hsk.app.R;

/**
 * ListView with pull-down refresh and load-more. Its one header (position 0) shows the pull state;
 * pulling it down past a threshold and releasing calls onRefresh, and a scroll that stops at the
 * last row calls onUpPull.
 */
public class SwipeMenuListView extends ListView implements AbsListView.OnScrollListener {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();

		void onUpPull();
	}

	private OnRefreshListener mListener;
	private TextView mHeader;
	/**
	 * Equal to 60dp in pixels. At density 2.0 that is 120px, and since only half the finger travel
	 * counts, a 240px drag is needed to reach RELEASE.
	 */
	private int mThreshold;
	private int mState = DONE;
	private float mStartY;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		// Zero height hides the header while it stays at position 0. It is added as not
		// selectable, so taps on it select nothing.
		mHeader.setHeight(0);
		addHeaderView(mHeader, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the header again after a refresh. */
	public void onRefreshComplete() {
		mState = DONE;
		mHeader.setText(R.string.pull_to_refresh_pull_label);
		mHeader.setHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulling only resizes the header while the first row shown is the header and no
			// refresh is running.
			if (mState != REFRESHING && getFirstVisiblePosition() == 0) {
				// Half the vertical travel since ACTION_DOWN becomes the header height. A 100px
				// drag gives 50, and an upward drag is clamped to 0.
				int height = Math.max(0, (int) ((ev.getY() - mStartY) / 2));
				// Once a pull has started, moves back to height 0 still update the header so it
				// shrinks; from DONE, a move that stays at 0 changes nothing.
				if (height > 0 || mState != DONE) {
					mState = height >= mThreshold ? RELEASE : PULL;
					mHeader.setText(mState == RELEASE ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					mHeader.setHeight(height);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold with no listener set falls to the branch below and
			// simply collapses the header.
			if (mState == RELEASE && mListener != null) {
				mState = REFRESHING;
				mHeader.setText(R.string.pull_to_refresh_refreshing_label);
				// The header is held at threshold height for as long as the refresh runs.
				mHeader.setHeight(mThreshold);
				mListener.onRefresh();
			} else if (mState == PULL || mState == RELEASE) {
				onRefreshComplete();
			}
			break;
		}
		// Every event still reaches ListView, so ordinary scrolling and clicks keep working during
		// a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header. With an empty adapter, the count is 1 and the last visible
		// position is 0, so any idle scroll calls onUpPull.
		if (scrollState == SCROLL_STATE_IDLE && mListener != null
				&& getLastVisiblePosition() == getCount() - 1) {
			mListener.onUpPull();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
