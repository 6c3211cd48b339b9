// Stand-in for the Baidu location SDK (location client, e_2), written for this project; not the maker's code.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A location client with no positioning of its own: once started, each start or request delivers
 * a location to the registered listeners on the main thread. Its province is the one a run sets
 * with setProvince (none by default), and only when the option asks for an address.
 */
public class e_2 {

    private static String province;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<b_2> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public e_2(Context context) {
    }

    /** Sets the province the client reports; null for none. */
    public static void setProvince(String name) {
        province = name;
    }

    /** The current option. */
    public LocationClientOption a() {
        return option;
    }

    /** Sets the option. */
    public void a(LocationClientOption option) {
        this.option = option;
    }

    /** Registers a listener. */
    public void b(b_2 listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Unregisters a listener. */
    public void c(b_2 listener) {
        listeners.remove(listener);
    }

    /** Starts the client; the first location follows. */
    public void h() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    /** Whether the client is started. */
    public boolean e() {
        return started;
    }

    /** Requests a location; 0 when one will follow, 1 when the client is not started. */
    public int d() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    /** Stops the client; locations not yet delivered are dropped. */
    public void i() {
        started = false;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(option.needAddress ? province : null);
                for (b_2 listener : new ArrayList<>(listeners)) {
                    listener.a(location);
                }
            }
        });
    }
}
