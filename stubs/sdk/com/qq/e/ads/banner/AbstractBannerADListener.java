// Stand-in for the GDT ad SDK (AbstractBannerADListener), written for this project; not the maker's code.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public abstract void onADReceiv();
}
