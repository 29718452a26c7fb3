/*
 * Refresh callback that views implement so an observable can make them redraw.
 */
package com.selvafen.mapping;

public interface Observer {
	/**
	 * 当Observable需要Observer刷新，该函数被调用
	 */
	public void update();
}
