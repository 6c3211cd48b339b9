// Stand-in for the Baidu location SDK (LocationClient), written for this project; not the maker's code.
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
public class LocationClient {

    private static String province;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * Ignores the context, which the real client needs for its location service.
     */
    public LocationClient(Context context) {
    }

    /** Sets the province the client reports; null for none. */
    public static void setProvince(String name) {
        province = name;
    }

    /** The current option. */
    public LocationClientOption getLocOption() {
        return option;
    }

    /** Sets the option. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Registers a listener. */
    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Unregisters a listener. */
    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts the client; the first location follows. */
    public void start() {
        if (!started) {
            started = true;
            deliver();
        }
    }

    /** Whether the client is started. */
    public boolean isStarted() {
        return started;
    }

    /** Requests a location; 0 when one will follow, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    /** Stops the client; locations not yet delivered are dropped. */
    public void stop() {
        started = false;
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                // Holds only a province and never coordinates, whatever the option asks; the real
                // client reports an actual fix.
                BDLocation location = new BDLocation(option.needAddress ? province : null);
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
