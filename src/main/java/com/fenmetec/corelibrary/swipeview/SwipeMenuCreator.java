/*
 * Single-method callback that receives a SwipeMenu through create().
 */
package com.fenmetec.corelibrary.swipeview;

/**
 * SwipeMenu creator.
 *
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
