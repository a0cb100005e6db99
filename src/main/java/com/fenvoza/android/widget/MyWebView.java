/*
 * Both focus flags are off, and onTouchEvent returns false without consuming the event. Every
 * touch therefore goes on to the parent row, and the page itself never scrolls.
 */
package com.fenvoza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView shown inside a list row. It takes neither focus nor taps, so a tap on it clicks the row.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(false);
		setFocusableInTouchMode(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
