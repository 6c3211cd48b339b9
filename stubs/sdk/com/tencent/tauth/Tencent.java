// Stand-in for the Tencent QQ connect SDK (Tencent), written for this project; not the maker's code.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Hands nothing to QQ: a share is recorded and reported back as cancelled. */
public class Tencent {

    /** The params of the last shareToQQ call. */
    public static Bundle lastShareParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * activity is never used here; the QQ SDK starts QQ's share page from it.
     */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        lastShareParams = params;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
        }
    }

    /** No activity is started by shareToQQ, so no result is ever waiting here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
