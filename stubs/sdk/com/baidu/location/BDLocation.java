// Stand-in for the Baidu location SDK (BDLocation), written for this project; not the maker's code.
package com.baidu.location;

/**
 * Holds only a province here; the real class also carries coordinates.
 */
public class BDLocation {

    private final String province;

    BDLocation(String province) {
        this.province = province;
    }

    /** The province, or null when none is known. */
    public String getProvince() {
        return province;
    }
}
