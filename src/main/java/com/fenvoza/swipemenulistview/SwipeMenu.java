package com.fenvoza.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills in for a list row.
 */
public class SwipeMenu {
}
