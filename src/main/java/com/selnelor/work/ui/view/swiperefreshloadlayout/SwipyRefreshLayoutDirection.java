/*
 * Pull directions a refresh layout can allow, each paired with an int code. getFromInt maps a code
 * back, and any unmatched code, such as 5, yields BOTH.
 */
package com.selnelor.work.ui.view.swiperefreshloadlayout;

/**
 * 类描述: 代表刷新加载布局支持的四种拉动状态.<br/>
 *	
 */
public enum SwipyRefreshLayoutDirection {
	TOP(0), BOTTOM(1), BOTH(2), CLOSE(-1);

	private int mValue;

	private SwipyRefreshLayoutDirection(int value) {
		mValue = value;
	}

	public static SwipyRefreshLayoutDirection getFromInt(int value) {
		for (SwipyRefreshLayoutDirection direction : SwipyRefreshLayoutDirection.values()) {
			if (direction.mValue == value)
				return direction;
		}
		return BOTH;
	}
}
