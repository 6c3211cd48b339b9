// Stand-in for the Baidu location SDK (LocationClientOption), written for this project; not the maker's code.
package com.baidu.location;

public class LocationClientOption {

    boolean needAddress;

    /** Whether locations carry an address (the province). */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
