/*
 * Returns one device id per installation, held both in a static field and in the "device_id"
 * preferences file. The first call reads the stored id, or derives one from the telephony device
 * id, the subscriber id or a random UUID, and saves it. Later calls return the cached value
 * without touching preferences.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 获取设备唯一标识的类
 */
public class DeviceIdUtil {
    public static final String PREFS_NAME = "device_id";
    protected static final String KEY_DEVICE_ID = "device_id";

    // Get device unique id, IMEI first, then IMSI, finally create
    // pseudo-unique id.
    protected static String cachedDeviceId = null;

    public static String getDeviceId(Context context) {
        // The null check is repeated inside the lock, so two threads racing on the first call
        // derive and store only one id.
        if (cachedDeviceId == null) {
            synchronized (DeviceIdUtil.class) {
                if (cachedDeviceId == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    String id = prefs.getString(KEY_DEVICE_ID, null);
                    if (id != null) {
                        cachedDeviceId = id;
                    } else {
                        String deviceId;
                        try {
                            deviceId = ((TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        } catch (SecurityException | NullPointerException e) {
                            // No phone-state permission, or no telephony: a pseudo-unique id.
                            deviceId = UUID.randomUUID().toString();
                        }
                        // A null or empty device id moves on to the subscriber id, and to a random
                        // UUID if that is null too. After an exception this branch is skipped,
                        // because the catch has already set a UUID.
                        if (deviceId == null || "".equals(deviceId)) {
                            String imsi = (((TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE)))
                                    .getSubscriberId();
                            if (imsi != null) {
                                deviceId = imsi;
                            } else {
                                deviceId = UUID.randomUUID().toString();
                            }
                        }
                        // Save this id in SharedPreferences
                        cachedDeviceId = deviceId;
                        // commit writes synchronously, so the id is on disk before the method
                        // returns and survives a restart.
                        prefs.edit()
                                .putString(KEY_DEVICE_ID, deviceId)
                                .commit();
                    }
                }
            }
        }

        return cachedDeviceId;
    }
}
