/*
 * Declares a one-method callback that receives a SwipeMenu.
 */
package com.fenvoza.swipemenulistview;

public interface SwipeMenuCreator {

	/**
	 * Returns nothing, so implementations can act only through the passed menu or side effects.
	 */
	void create(SwipeMenu menu);
}
