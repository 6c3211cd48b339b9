/*
 * Callback that hands the listener a new int index when it changes.
 */
package com.quabemex.news.dianjing.ui.callback;

public interface IndexCallback {
	void onIndexChanged(int newsIdsSpaceColumnId);
}
