/*
 * Declares one callback, refresh(), with no arguments and no result.
 */
package com.belroro.interfac;

public interface IRefreshState {
	void refresh();
}
