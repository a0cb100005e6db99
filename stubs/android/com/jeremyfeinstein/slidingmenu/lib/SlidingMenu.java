// Stand-in for the SlidingMenu library, an outside library that no registry serves. A frame
// holding the activity's content and, over it, the menu layer on the left; the menu leaves
// behindOffset pixels of the content visible. Touch mode, shadow and fade change nothing here.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private FrameLayout mContent;
	private FrameLayout mMenu;

	public SlidingMenu(Context context) {
		super(context);
		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMenu = new FrameLayout(context);
		// The menu layer takes the taps that land on it, so they do not reach the content below.
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
		mMenu.requestLayout();
	}

	public void setFadeDegree(float degree) {
	}

	/**
	 * slideStyle is ignored and the content view is always wrapped, unlike SlidingMenu, which
	 * wraps the whole window's decor child for SLIDING_WINDOW.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		mContent.addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public void showMenu() {
		mMenu.setVisibility(View.VISIBLE);
	}

	/**
	 * animate is ignored and the menu vanishes at once, unlike SlidingMenu, which slides the
	 * content back when it is true.
	 */
	public void showContent(boolean animate) {
		mMenu.setVisibility(View.GONE);
	}
}
