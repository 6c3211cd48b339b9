/*
 * Callback that passes an Intent to the implementer for handling.
 */
package com.quabemex.news.dianjing.ui.callback;

import android.content.Intent;

public interface IntentCallback {
	void handleIntent(Intent intent);
}
