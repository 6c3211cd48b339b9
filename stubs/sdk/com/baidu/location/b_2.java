// Stand-in for the Baidu location SDK (location listener, b_2), written for this project; not the maker's code.
package com.baidu.location;

public interface b_2 {
    /** Receives a location. */
    void a(BDLocation location);
}
