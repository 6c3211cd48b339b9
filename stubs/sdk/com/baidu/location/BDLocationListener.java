// Stand-in for the Baidu location SDK (BDLocationListener), written for this project; not the maker's code.
package com.baidu.location;

public interface BDLocationListener {
    /** Receives a location. */
    void onReceiveLocation(BDLocation location);
}
