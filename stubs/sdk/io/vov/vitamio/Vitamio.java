// Stand-in for the Vitamio SDK (Vitamio), written for this project; not the maker's code.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    /** Playing goes through Android's own player, which needs no set-up, so this is always true. */
    public static boolean isInitialized(Context context) {
        return true;
    }
}
