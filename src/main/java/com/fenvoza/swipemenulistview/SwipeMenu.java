package com.fenvoza.swipemenulistview;

import android.content.Context;

/**
 * The menu a SwipeMenuCreator fills in for a list row.
 */
public class SwipeMenu {
	private Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
