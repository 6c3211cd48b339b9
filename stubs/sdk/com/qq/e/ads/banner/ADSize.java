// Stand-in for the GDT ad SDK (ADSize), written for this project; not the maker's code.
package com.qq.e.ads.banner;

public class ADSize {
    public static final ADSize BANNER = new ADSize();

    private ADSize() {
    }
}
