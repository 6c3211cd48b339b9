/*
 * Shows an icon for the current connection: a mobile generation icon (E, 3G or 4G) when mobile
 * data is connected or connecting, otherwise a wifi signal icon when wifi is, and otherwise the
 * view is hidden. The work is done by the inner receiver, which is created with the view and
 * handed out by getReceiver. Its owner calls register to listen for connectivity and wifi signal
 * broadcasts on the app context and unregister to stop. Connectivity broadcasts rerun the full
 * choice, while signal broadcasts go straight to the wifi icon.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.LogUtil;

public class NetworkInfoImageView extends ImageView {
	private String tag = NetworkInfoImageView.class.getSimpleName();
	private final connectivityChangedReceiver receiver = new connectivityChangedReceiver();

	public connectivityChangedReceiver getReceiver() {
		return receiver;
	}

	public NetworkInfoImageView(Context context) {
		super(context);
	}

	public NetworkInfoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkInfoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A non-static inner class, so its setVisibility and setImageResource calls act on the
	 * enclosing view.
	 */
	public class connectivityChangedReceiver extends BroadcastReceiver {

		connectivityChangedReceiver() {
		}

		private void updateConnectionIcon(Context context) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (mConnectivityManager != null) {
				NetworkInfo mWifiNetworkInfo = null;
				NetworkInfo mMobileNetworkInfo = null;
				NetworkInfo.State mWifiState = null;
				NetworkInfo.State mMobileState = null;

				mWifiNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mMobileNetworkInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (mWifiNetworkInfo != null) {
					mWifiState = mWifiNetworkInfo.getState();
				}

				if (mMobileNetworkInfo != null) {
					mMobileState = mMobileNetworkInfo.getState();
				}

				// Mobile is checked first, so when both mobile and wifi report connected the
				// mobile icon is shown.
				if ((mMobileState != null)
						&& (mMobileState == NetworkInfo.State.CONNECTED || (mMobileState == NetworkInfo.State.CONNECTING))) {
					// mobile is connected
					NetworkInfo active = mConnectivityManager.getActiveNetworkInfo();
					// With no active network the icon is hidden even though the mobile state says
					// connected or connecting.
					if (active == null) {
						setVisibility(View.GONE);
					} else {
						setVisibility(View.VISIBLE);
						int subType = mMobileNetworkInfo.getSubtype();
						int res = 0;
						// Older 2G-type subtypes map to the E icon, the CDMA/EVDO/HSPA/UMTS family
						// to 3G, LTE to 4G; any other subtype leaves res at 0.
						switch (subType) {
						case TelephonyManager.NETWORK_TYPE_1xRTT:
						case TelephonyManager.NETWORK_TYPE_CDMA:
						case TelephonyManager.NETWORK_TYPE_EDGE:
						case TelephonyManager.NETWORK_TYPE_GPRS:
						case TelephonyManager.NETWORK_TYPE_IDEN:
							res = R.drawable.e;
							break;
						case TelephonyManager.NETWORK_TYPE_EHRPD:
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
						case TelephonyManager.NETWORK_TYPE_EVDO_B:
						case TelephonyManager.NETWORK_TYPE_HSDPA:
						case TelephonyManager.NETWORK_TYPE_HSPA:
						case TelephonyManager.NETWORK_TYPE_HSPAP:
						case TelephonyManager.NETWORK_TYPE_HSUPA:
						case TelephonyManager.NETWORK_TYPE_UMTS:
							res = R.drawable.g3;
							break;
						case TelephonyManager.NETWORK_TYPE_LTE:
							res = R.drawable.g4;
							break;
						default:
							break;
						}
						// A res of 0 means the subtype had no icon, so the view is hidden instead
						// of showing a stale image.
						if (res == 0) {
							setVisibility(View.GONE);
						} else {
							setImageResource(res);
						}
					}
				} else if ((mWifiState != null)
						&& (mWifiState == NetworkInfo.State.CONNECTED || (mWifiState == NetworkInfo.State.CONNECTING))) {
					// wifi is connected
					updateWifiIcon(context);
				} else {
					setVisibility(View.GONE);
				}
			}
		}

		private void updateWifiIcon(Context context) {
			int levelCount = 4;
			WifiManager mWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// With four levels the result is 0 to 3. Levels 1, 2 and 3 map to wifi_3, wifi_2 and
			// wifi_1, so the drawable number falls as the level rises, and level 0 falls through
			// to wifi_4.
			int signalLevel = WifiManager.calculateSignalLevel(
					mWifiManager.getConnectionInfo().getRssi(), levelCount);
			setVisibility(View.VISIBLE);
			switch (signalLevel) {
			case 1:
				setImageResource(R.drawable.wifi_3);
				break;
			case 2:
				setImageResource(R.drawable.wifi_2);
				break;
			case 3:
				setImageResource(R.drawable.wifi_1);
				break;
			default:
				LogUtil.info(tag, "wifiRssiChanged\t" + signalLevel);
				setImageResource(R.drawable.wifi_4);
				break;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.infoWithMethod(tag, "onReceive", intent.getAction());
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateConnectionIcon(context);
			}
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
				updateWifiIcon(context);
			}
		}

		public void register() {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// Registered on the application context rather than the view's context, so it keeps
			// receiving until unregister is called on this same instance.
			AppContext.instance.registerReceiver(this, mIntentFilter);
		}

		public void unregister() {
			AppContext.instance.unregisterReceiver(this);
		}
	}
}
