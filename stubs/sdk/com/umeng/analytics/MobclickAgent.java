// Stand-in for the Umeng analytics SDK (MobclickAgent), written for this project; not the maker's code.
package com.umeng.analytics;

import android.content.Context;

/** No analytics service: nothing is collected or sent. */
public class MobclickAgent {

    /** A page is paused. */
    public static void onPause(Context context) {
    }

    /** A page is resumed. */
    public static void onResume(Context context) {
    }

    /** An event happened. */
    public static void onEvent(Context context, String eventId) {
    }
}
