package com.fenmetec.corelibrary.swipeview;

/**
 * 侧滑菜单，由 SwipeMenuCreator.create 填充
 */
public class SwipeMenu {
}
