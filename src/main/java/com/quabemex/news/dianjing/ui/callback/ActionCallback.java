/*
 * Callback with no arguments, invoked when some action is triggered.
 */
package com.quabemex.news.dianjing.ui.callback;

/**
 * 简单的动作执行回调
 *
 */
public interface ActionCallback {
	void onTriggered();
}
