// Stand-in for the Umeng analytics SDK (b), written for this project; not the maker's code.
package com.umeng.analytics;

import android.content.Context;

/** No analytics service: nothing is collected or sent. */
public class b {

    /** A page is paused. */
    public static void a(Context context) {
    }

    /** A page is resumed. */
    public static void b(Context context) {
    }

    /** An event happened. */
    public static void b(Context context, String eventId) {
    }
}
