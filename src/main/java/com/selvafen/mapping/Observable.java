/*
 * Package-private contract through which a source asks its observers to refresh.
 */
package com.selvafen.mapping;

interface Observable {

	/**
	 * 通知Observer刷新
	 */
	public void notice();
}
