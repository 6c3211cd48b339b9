// Stand-in for the GDT ad SDK (BannerView), written for this project; not the maker's code.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/** An empty banner: it has no ad source, so every load reports "no ad" to the listener. */
public class BannerView extends FrameLayout {

    /** This stand-in's own code for "no ad source". */
    private static final int NO_AD = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private boolean destroyed;

    /**
     * appId and posId are ignored; the GDT SDK uses them to request an ad, which this stub never
     * does.
     */
    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /** Reloading every so many seconds would only repeat "no ad", so nothing is scheduled. */
    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAD(NO_AD);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
