/*
 * Sends the app's network calls through one shared OkHttp client: unsigned form POSTs to an ad
 * service, signed GET or POST requests for beacons, registration, feedback and device reports, and
 * plain GETs for content, config, weather and wallpapers. Most public methods fill a map with
 * device details (IMEI, IMSI, MAC, model, network class, operator, channel) and pass it to
 * postForm, to sendSignedRequest, or to toQueryString before enqueuing a GET. Every call is
 * enqueued, so results arrive only on the supplied Callback, off the calling thread. The uid and
 * atok pair in AppPreferences is shared state: the report methods reload it from LocalStorage when
 * missing, autoRegister gets it from the server, and the beacon callback clears it on HTTP 403 and
 * then calls autoRegister.
 */
package com.quabemex.news.dianjing.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.bean.DownloadWallBean;
import com.quabemex.news.dianjing.bean.LeftJsonBean;
import com.quabemex.news.dianjing.bean.RightJsonBean;
import com.quabemex.news.dianjing.bean.RightO2OJsonBean;
import com.quabemex.news.dianjing.bean.WallPaperBean;
import com.quabemex.news.dianjing.util.AdTrackingUtil;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.DeviceIdUtil;
import com.quabemex.news.dianjing.util.DeviceReportUtil;
import com.quabemex.news.dianjing.util.DigestUtil;
import com.quabemex.news.dianjing.util.LocalStorage;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int CODE_13 = 13;
	public static final int CODE_14 = 14;
	public static final int CODE_15 = 15;

	private static String logTag = ApiClient.class.getSimpleName();
	private static final String NET_WIFI = "WIFI";
	private static final String NET_2G = "2G";
	private static final String NET_3G = "3G";
	private static final String NET_4G = "4G";

	/**
	 * Sentinel inputs for mapNetworkType meaning no connection and Wi-Fi; they are negative, so
	 * they cannot equal a TelephonyManager network type constant, which that switch also matches.
	 */
	private static final int NET_NONE_CODE = -1;
	private static final int NET_WIFI_CODE = -101;

	/**
	 * Classes returned by mapNetworkType and read by getNetworkTypeName; Wi-Fi and none reuse the
	 * sentinel codes, so mapNetworkType passes those two through unchanged.
	 */
	private static final int NET_CLASS_WIFI = NET_WIFI_CODE;
	private static final int NET_CLASS_NONE = NET_NONE_CODE;
	private static final int NET_CLASS_UNKNOWN = 0;
	private static final int NET_CLASS_2G = 1;
	private static final int NET_CLASS_3G = 2;
	private static final int NET_CLASS_4G = 3;

	/**
	 * Logs the outcome and nothing else; the ad view and click pings use it because their
	 * responses are never read.
	 */
	private static Callback defaultCallback = new Callback() {
		@Override
		public void onFailure(Request req, IOException e) {
			LogUtil.infoWithMethod(logTag, "defaultCallBack", e != null ? e.getMessage() : "IOException is NULL");
		}

		@Override
		public void onResponse(Response res) throws IOException {
			LogUtil.infoWithMethod(logTag, "defaultCallBack", res != null ? "" + res.code() : "response is NULL");
		}
	};

	/**
	 * Callback for every beacon report sent through sendSignedRequest; the body is closed at once
	 * because only the status code is used.
	 */
	private static Callback maidianCallback = new Callback() {
		@Override
		public void onFailure(Request req, IOException e) {
			LogUtil.infoWithMethod(logTag, "maidianCallBack", e != null ? e.getMessage() : "IOException is NULL");
		}

		@Override
		public void onResponse(Response res) throws IOException {
			LogUtil.infoWithMethod(logTag, "maidianCallBack", res != null ? "" + res.code() : "response is NULL");
			res.body().close();
			if (res.code() == 403) {
				// 凭证失效：清除本地保存的uid/atok并重新注册
				LocalStorage.clearUserInfo();
				AppPreferences.setUid(AppContext.instance, "");
				AppPreferences.setString("atok", "");
				AppPreferences.setString("time", "");
				// autoRegister runs only after the stored user info and the preference entries
				// have been cleared, so it starts from empty stored state rather than reloading
				// the rejected credential.
				autoRegister(AppContext.instance);
			}
		}
	};

	/**
	 * Created lazily and shared by every request; sendSignedRequest and fetchUserProfile set its
	 * cache to null, which changes the client for all later calls as well.
	 */
	private static OkHttpClient httpClient;

	/**
	 * Creates the one shared client on first use. Every request method goes through this or
	 * touchClient.
	 */
	private static void ensureClient() {
		if (httpClient == null) {
			httpClient = new OkHttpClient();
		}
	}

	public void initContext(Context ctx) {
	}

	public static OkHttpClient getClient() {
		ensureClient();
		return httpClient;
	}

	/**
	 * The url argument is not read; the call only makes sure httpClient is non-null before the
	 * caller uses it.
	 */
	private static void touchClient(String url) {
		ensureClient();
	}

	/**
	 * Throws with the class tag in the message; buildFormBody calls it only when a null map is not
	 * allowed.
	 */
	private static void requireNonNull(Object obj) {
		if (obj == null) {
			throw new NullPointerException(logTag + "\t get NULL!");
		}
	}

	/**
	 * 构建表单数据，跳过空值
	 */
	private static RequestBody buildFormBody(Map<String, String> requestmap, boolean allowNull) {

		// With allowNull false a null map throws NullPointerException; with true it yields an empty
		// form body.
		if (!allowNull) {
			requireNonNull(requestmap);
		}

		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (requestmap != null) {

			// Keys whose value is null or empty are logged and left out, e.g. {a=1, b=""} gives a
			// body holding only a=1, so a field can be missing from the request with only a log
			// entry to show it.
			for (String name : requestmap.keySet()) {
				String value = requestmap.get(name);

				if (TextUtils.isEmpty(value)) {
					LogUtil.errorWithMethod(logTag, "buildRequestBody", String.format("ignore key %s the value is empty", name));
					continue;
				}

				builder.add(name, value);
			}
		}

		return builder.build();
	}

	/**
	 * Used both as devid and as the signing key during registration, before any atok exists.
	 */
	public static String getDeviceKey(Context context) {
		return DeviceIdUtil.getDeviceId(context);
	}

	public static String getUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		try {
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
		} catch (SecurityException e) { // 无读取手机状态权限：同无号
			tmDevice = tmSerial = "null";
		}
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The Android ID hash is the high 64 bits; the low 64 bits combine the device id hash
		// shifted left by 32 with the SIM serial hash. Values that are null, or unreadable without
		// permission, become the text "null" through concatenation, so a UUID is produced in every
		// case.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		return deviceUuid.toString();
	}

	public static String getImei(Context con) {
		TelephonyManager manager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		// Falls back to fifteen zeros when no device id is available or readable, so the value sent
		// is never null or empty.
		String id;
		try {
			id = manager.getDeviceId();
		} catch (SecurityException e) { // 无读取手机状态权限：同无号
			id = null;
		}
		if (id == null || "".equals(id)) {
			return "000000000000000";
		} else {
			return id;
		}
	}

	/**
	 * Same fallback as getImei: fifteen zeros when the subscriber id is null, empty or cannot be
	 * read without phone-state permission.
	 */
	public static String getImsi(Context con) {
		TelephonyManager manager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
		String id;
		try {
			id = manager.getSubscriberId();
		} catch (SecurityException e) { // 无读取手机状态权限：同无号
			id = null;
		}
		if (id == null || "".equals(id)) {
			return "000000000000000";
		} else {
			return id;
		}
	}

	/**
	 * Returns twelve zeros unless Wi-Fi reports a non-empty MAC, which is returned with colons
	 * removed, e.g. aa:bb:cc:dd:ee:ff becomes aabbccddeeff; any exception keeps the zeros.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "000000000000";
		try {
			WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != wifiInfo && !TextUtils.isEmpty(wifiInfo.getMacAddress())) {
				macAddress = wifiInfo.getMacAddress();
				macAddress = macAddress.replace(":", "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return macAddress;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	/**
	 * Unsigned form POST. A null map gives an empty body, empty values are dropped, and the
	 * callback runs on the client's worker thread.
	 */
	private static void postForm(String posturl, Map requestmap, Callback callback) {
		ensureClient();
		RequestBody body = buildFormBody(requestmap, true);
		final Request request = new Request.Builder().post(body).url(posturl).build();
		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * First step of requestAdDomain: posts the app key and package name to the auth endpoint,
	 * whose reply is parsed there for a JSON domain field.
	 */
	public static void postAppInfo(final Callback callback) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("appKey", ApiConstants.AdvConstants.appIdValue);
		parmas.put("bundleId", "com.quabemex.news.dianjing");
		postForm(ApiConstants.AdvConstants.authenUrl, parmas, callback);

	}

	/**
	 * Reports an ad state change to the event path under reportUrl. udid and imei both come from
	 * getImei, so without phone-state permission both are fifteen zeros. The inner callback only
	 * logs, and no outcome is passed to any caller.
	 */
	public static void reportAdUpdate(final String reportUrl, final String adid, final String state) {
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("appKey", ApiConstants.AdvConstants.appIdValue);
		parmas.put("adId", adid);
		parmas.put("state", state);
		parmas.put("udid", getImei(AppContext.instance));
		parmas.put("mac", getMacAddress(AppContext.instance));
		parmas.put("imei", getImei(AppContext.instance));
		parmas.put("imsi", getImsi(AppContext.instance));
		parmas.put("osv", CommonUtil.getOsVersion());
		parmas.put("pcountry", "中国");
		parmas.put("os", "android");
		parmas.put("language", CommonUtil.getLanguage());
		parmas.put("sdkver", CommonUtil.getVersionName(AppContext.instance));
		parmas.put("Aname", "点睛");

		parmas.put("network", getNetworkTypeName(AppContext.instance));
		parmas.put("model", getModel());
		parmas.put("pmaker", getManufacturer());

		// reportUrl is a base address, and the event path is appended to it.
		String requesturl = reportUrl + ApiConstants.AdvConstants.adeventPath;

		LogUtil.info("lianluoad", "ad__update_qian__url:" + requesturl);
		
		postForm(requesturl, parmas, new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				LogUtil.info("lianluoad", "ad__update__onResponse");
				LogUtil.info("lianluoad", "ad__update__onResponse_adid:" + adid + "state:" + state);
				LogUtil.info("lianluoad", "ad__update  code:" + response.code() + "   message:" + response.message()+"  message:"+response.toString());

			}

			@Override
			public void onFailure(Request request, IOException exception) {
				LogUtil.info("lianluoad", "ad__update__onFailure");
				LogUtil.info("lianluoad", "ad__update__onFailure_adid:" + adid + "state:" + state);
				LogUtil.info("lianluoad", "ad__update__onFailure_message：" + exception.getMessage() + "tostring:" + exception.toString());
			}

		});

	}

	/**
	 * 先请求鉴权接口获取domain，再把asid和aisid提交到该domain
	 */
	public static void requestAdDomain(final String asid, final String aisid, final Callback callback) {

		postAppInfo(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// A response body can be read once, so it is kept in bodystr for both the check
				// and the parse.
				final String bodystr = response.body().string();

				// Only a 200 reply whose body contains a brace is parsed as JSON; any other reply
				// takes the final else.
				if (bodystr.contains("{") && response.code() == 200) {
					// 有效数据
					LogUtil.info("lianluoad", "code:" + response.code() + "response_data:" + bodystr);

					// 解析response_data 获取domain
					String domain = null;
					try {
						// optString gives an empty string rather than null when domain is absent,
						// so the empty check below covers that case.
						domain = new JSONObject(bodystr).optString("domain");

						HashMap<String, String> parmas = new HashMap<String, String>();
						// 先获取请求api
						if (domain != null && !"".equals(domain)) {

							// The push path is appended to whatever base the auth reply returned,
							// so the reply must hold a base address without that path.
							domain = domain + ApiConstants.AdvConstants.adpushPath;

							parmas.put("mac", getMacAddress(AppContext.instance));
							parmas.put("imei", getImei(AppContext.instance));
							parmas.put("imsi", getImsi(AppContext.instance));
							parmas.put("osv", CommonUtil.getOsVersion());
							parmas.put("pcountry", "中国");
							parmas.put("os", "android");
							parmas.put("language", CommonUtil.getLanguage());
							parmas.put("sdkver", CommonUtil.getVersionName(AppContext.instance));
							parmas.put("Aname", "点睛");

							parmas.put("network", ApiClient.getNetworkTypeName(AppContext.instance));
							parmas.put("model", getModel());
							parmas.put("udid", getImei(AppContext.instance));
							parmas.put("pmaker", getManufacturer());

							// authenUrl接口中的信息
							parmas.put("appKey", ApiConstants.AdvConstants.appIdValue);
							parmas.put("bundleId", "com.quabemex.news.dianjing");
							parmas.put("asId", asid);
							parmas.put("aisId", aisid);

							// netEnvir is "1" only when getNetworkTypeName returns exactly
							// "Wi-Fi"; any cellular class, none or unknown gives "2".
							parmas.put("sysType", "2");
							parmas.put("netEnvir", getNetworkTypeName(AppContext.instance).equals("Wi-Fi") ? "1" : "2");
							parmas.put("state", "3");
							postForm(domain, parmas, callback);

						} else {
							// With no domain in the reply, a request to a fixed address is still
							// posted with the empty map, and the caller's callback receives the
							// result of that call.
							postForm("http://www.256.256.256", parmas, callback);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A JSON parse error reaches the caller's callback as an IOException
						// wrapping it, so callers handle one failure type.
						callback.onFailure(response.request(), new IOException(e));
					}

				} else {
					postForm("http://www.256.256.256", new HashMap(), callback);
				}

			}

			@Override
			public void onFailure(Request request, IOException exception) {
				LogUtil.info("lianluoad", "exception:" + exception.getMessage());
				// A network failure of the auth step is passed to the caller's callback unchanged.
				callback.onFailure(request, exception);
			}

		});

	}

	/**
	 * getWithTag adds uid, channel, imei and ver to this map, so the query can carry five keys,
	 * fewer if any value is empty.
	 */
	public static void fetchForceUpdateInfo(final Callback callback) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "2");
		getWithTag(logTag, ApiConstants.ServiceUrls.forceUpTypeUrl, params, callback);
	}

	/**
	 * A mutable HashMap is passed so that getWithTag can add the standard device fields to it.
	 */
	public static void fetchAdPositions(final Callback callback) {

		getWithTag(logTag, ApiConstants.ServiceUrls.leftClickMostUrl, new HashMap(), callback);
	}

	/**
	 * 签名并发起请求
	 */
	private static void sendSignedRequest(final String requestUrl, boolean isPost, final String devid, final Context context, final TreeMap bindmap, final Callback callback) {

		touchClient(requestUrl);

		Request.Builder builder = new Request.Builder();
		// 按key排序
		Set<Map.Entry<String, String>> set = bindmap.entrySet();
		String pwdstr = null;

		StringBuffer strbuf = new StringBuffer();
		// The signed string is each key followed directly by its value, in TreeMap key order, with
		// no separators, e.g. {b=2, a=1} gives a1b2. Entries with empty values are part of this
		// string even though the form body and the query string leave them out.
		for (Map.Entry<String, String> entry : set) {
			strbuf.append(entry.getKey()).append(entry.getValue());
		}
		pwdstr = strbuf.toString();

		String url_get = requestUrl;
		// A POST puts the fields in a form body and throws on a null map; a GET appends them to
		// the URL as a query string.
		if (isPost) {
			RequestBody formbody = buildFormBody(bindmap, false);
			builder.post(formbody);
		} else {
			String para = toQueryString(bindmap);
			url_get = requestUrl + para;
		}
		LogUtil.info("maidian", "signstr " + pwdstr);
		LogUtil.info("maidian", "url:" + url_get);
		LogUtil.info("maidian", "url:" + "   pwdstr:" + DigestUtil.sign(devid, pwdstr));
		builder.url(url_get);

		// DigestUtil.sign is keyed with devid, which is the stored atok for beacons, feedback and
		// device reports and the device key for registration; the same signature is also computed
		// once for the log line above.
		builder.addHeader("X-API-Request-Signature", DigestUtil.sign(devid, pwdstr));
		builder.addHeader("X-API-Version", "1");
		final Request request = builder.build();
		// 不使用httpcache
		httpClient.setCache(null);
		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 拼接URL查询串，跳过空值
	 */
	private static String toQueryString(Map<String, String> params) {
		// Returns "" for a null or empty map; otherwise the result starts with ? and joins
		// name=value pairs with &, with values URL-encoded as UTF-8 and names left as they are.
		if (params == null || params.isEmpty()) {
			return "";
		}

		StringBuffer sb = new StringBuffer();
		sb.append("?");
		Iterator<String> itr = params.keySet().iterator();

		while (itr.hasNext()) {
			String name = itr.next();
			String value = params.get(name);

			if (TextUtils.isEmpty(value)) {
				LogUtil.errorWithMethod(logTag, "buildRequestBody", String.format("ignore key %s the value is empty", name));
				continue;
			}

			try {
				value = URLEncoder.encode(value, "utf-8");
				sb.append(name).append("=").append(value).append("&");
			} catch (Exception e) {
				LogUtil.logException(logTag, e);
			}
		}

		String str = "";
		int len = sb.length();
		// Drops the trailing &, e.g. ?imei=123&ver=1.0& becomes ?imei=123&ver=1.0 (order follows
		// the map). If every value was empty the buffer holds only ?, its length is 1, and "" is
		// returned.
		if (len > 1) {
			str = sb.substring(0, len - 1);
		}

		return str;
	}

	/**
	 * 上报埋点
	 */
	public static void reportMaidian(final Context context, final int contentId, final String action, final String beanTitle) {

		// With no context nothing is sent and no error is raised.
		if (context == null) {
			return;
		}
		// Local time to the second; it is sent as the time field and so becomes part of the signed
		// string.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cale;
		cale = new GregorianCalendar();
		String tmpdate = mSimpleDateFormat.format(cale.getTime());

		TreeMap bindmap = new TreeMap();

		LogUtil.info(logTag, "maidian:   id   :" + contentId + "    action:" + action);

		// When uid or atok is missing from preferences, both are reloaded from LocalStorage; if
		// that store has no uid either, the uid check below skips the report.
		if (AppPreferences.getUid(context) == null || AppPreferences.getString("atok") == null) {
			HashMap<String, String> uidmap = LocalStorage.readUserInfo();
			String atokFomSDCard = uidmap.get("atok");
			String uidFomSDCard = uidmap.get("uid");
			AppPreferences.setUid(context, uidFomSDCard);
			AppPreferences.setString("atok", atokFomSDCard);
		}

		// A report is sent only with a non-empty uid; otherwise the call returns without any
		// request or callback.
		if (AppPreferences.getUid(context) != null && !AppPreferences.getUid(context).equals("")) {
			bindmap.put("uid", AppPreferences.getUid(context));
			bindmap.put("time", tmpdate);
			bindmap.put("pid", DeviceReportUtil.getChannel(context));
			bindmap.put("devid", DeviceReportUtil.getImei(context));
			bindmap.put("ver", CommonUtil.getVersionCode(context) + "");
			bindmap.put("imei", DeviceReportUtil.getImei(context));
			bindmap.put("imsi", DeviceReportUtil.getImsi(context));
            bindmap.put("model", getModel());
            bindmap.put("maker", getManufacturer());

			// An action that starts with the marker ##$$## also sends the text after the marker as
			// dingkaiapkname, e.g. ##$$##com.a.b gives com.a.b, while the full action is still
			// sent under action.
			if (action != "" && action.startsWith("##$$##")) {
				bindmap.put("dingkaiapkname", action.replace("##$$##", ""));
			}

			if (!beanTitle.equals("")) {
				bindmap.put("beantitle", beanTitle);
			}

			bindmap.put("action", action);
			bindmap.put("bid", contentId + "");
			// carr carries the network class from getNetworkTypeName and net the name from
			// getOperatorName.
			bindmap.put("carr", getNetworkTypeName(context));
			bindmap.put("net", getOperatorName(context));
			bindmap.put("appname", "newsdianjing");
			bindmap.put("rom", ((DeviceReportUtil.isSystemApp()) ? 1 : 0) + "");
			bindmap.put("ip", "" + DeviceReportUtil.getLocalIp());

			LogUtil.info(logTag, "nomap_______report_maidian___action::" + action + "__beanTitle::" + beanTitle);
			// Sent as a signed GET to beaconsUrl, keyed with the stored atok, with maidianCallback
			// handling the response.
			sendSignedRequest(ApiConstants.MpjUrls.beaconsUrl, false, AppPreferences.getString("atok"), context, bindmap, maidianCallback);
		}
	}

	/**
	 * Same report as reportMaidian, but the id and the action are taken from the caller's map
	 * under beanid and dingkaiaction. Those two keys are removed from that map, and every
	 * remaining entry, beantitle included, is copied in after the generated fields, so a caller
	 * key such as time replaces the generated value. The caller's map is changed by this call.
	 */
	public static void reportMaidianFromMap(final Map<String, String> paramap) {

		String id = paramap.get("beanid");
		paramap.remove("beanid");
		String action = paramap.get("dingkaiaction");
		paramap.remove("dingkaiaction");
		String beanTitle = paramap.get("beantitle");

		LogUtil.info(logTag, "maidian:   id   :" + id + "    action:" + action + "___BeanId::" + beanTitle);
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cale;
		cale = new GregorianCalendar();
		String tmpdate = mSimpleDateFormat.format(cale.getTime());

		TreeMap bindmap = new TreeMap();
		if (AppPreferences.getUid(AppContext.instance) == null || AppPreferences.getString("atok") == null) {
            LogUtil.info(logTag, "\u8fdb\u6765\u4e86");
			HashMap<String, String> uidmap = LocalStorage.readUserInfo();
			String atokFomSDCard = uidmap.get("atok");
			String uidFomSDCard = uidmap.get("uid");
			AppPreferences.setUid(AppContext.instance, uidFomSDCard);
			AppPreferences.setString("atok", atokFomSDCard);

		}
		if (AppPreferences.getUid(AppContext.instance) != null && !AppPreferences.getUid(AppContext.instance).equals("")) {
            LogUtil.info(logTag, "\u8fdb\u6765\u4e86\u554a");
			bindmap.put("uid", AppPreferences.getUid(AppContext.instance));
			bindmap.put("time", tmpdate);
			bindmap.put("pid", DeviceReportUtil.getChannel(AppContext.instance));
			bindmap.put("devid", DeviceReportUtil.getImei(AppContext.instance));
			bindmap.put("ver", CommonUtil.getVersionCode(AppContext.instance) + "");
			bindmap.put("imei", DeviceReportUtil.getImei(AppContext.instance));
			bindmap.put("imsi", DeviceReportUtil.getImsi(AppContext.instance));
            bindmap.put("model", getModel());
            bindmap.put("maker", getManufacturer());

			if (action != "" && action.startsWith("##$$##")) {
				bindmap.put("dingkaiapkname", action.replace("##$$##", ""));
			}
			bindmap.put("action", action);
			bindmap.put("bid", id);
			bindmap.put("carr", getNetworkTypeName(AppContext.instance));
			bindmap.put("net", getOperatorName(AppContext.instance));
			bindmap.put("appname", "newsdianjing");
			bindmap.put("rom", ((DeviceReportUtil.isSystemApp()) ? 1 : 0) + "");
			bindmap.put("ip", "" + DeviceReportUtil.getLocalIp());
			if (paramap.size() > 0) {
				for (String key : paramap.keySet()) {
					bindmap.put(key, paramap.get(key));
				}
			}
			sendSignedRequest(ApiConstants.MpjUrls.beaconsUrl, false, AppPreferences.getString("atok"), AppContext.instance, bindmap, maidianCallback);
		} else {
            LogUtil.info(logTag, "\u6ca1\u8fdb\u6765");
		}
	}

	/**
	 * Batch variant with neither id nor title; the action is optional and only feeds
	 * dingkaiapkname, since no action field is set from it here.
	 */
	public static void reportMaidianSimple(Map<String, String> paramap) {

		String action = "";
		if (paramap.containsKey("dingkaiaction")) {
			action = paramap.get("dingkaiaction");
			paramap.remove("dingkaiaction");
		}

		LogUtil.info(logTag, "maidian:     action:" + action);
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cale;
		cale = new GregorianCalendar();
		String tmpdate = mSimpleDateFormat.format(cale.getTime());

		TreeMap bindmap = new TreeMap();
		if (AppPreferences.getUid(AppContext.instance) == null || AppPreferences.getString("atok") == null) {
			HashMap<String, String> uidmap = LocalStorage.readUserInfo();
			String atokFomSDCard = uidmap.get("atok");
			String uidFomSDCard = uidmap.get("uid");
			AppPreferences.setUid(AppContext.instance, uidFomSDCard);
			AppPreferences.setString("atok", atokFomSDCard);

		}
		if (AppPreferences.getUid(AppContext.instance) != null && !AppPreferences.getUid(AppContext.instance).equals("")) {
			bindmap.put("uid", AppPreferences.getUid(AppContext.instance));
			bindmap.put("time", tmpdate);
			bindmap.put("pid", DeviceReportUtil.getChannel(AppContext.instance));
			bindmap.put("devid", DeviceReportUtil.getImei(AppContext.instance));
			bindmap.put("ver", CommonUtil.getVersionCode(AppContext.instance) + "");
			bindmap.put("imei", DeviceReportUtil.getImei(AppContext.instance));
			bindmap.put("imsi", DeviceReportUtil.getImsi(AppContext.instance));
            bindmap.put("model", getModel());
            bindmap.put("maker", getManufacturer());
			if (action != "" && action.startsWith("##$$##")) {
				bindmap.put("dingkaiapkname", action.replace("##$$##", ""));
			}
			bindmap.put("carr", getNetworkTypeName(AppContext.instance));
			bindmap.put("net", getOperatorName(AppContext.instance));
			bindmap.put("appname", "newsdianjing");
			bindmap.put("rom", ((DeviceReportUtil.isSystemApp()) ? 1 : 0) + "");
			bindmap.put("ip", "" + DeviceReportUtil.getLocalIp());
			// Caller entries override generated fields with the same key. This variant reports to
			// beaconBatchUrl instead of beaconsUrl.
			if (paramap.size() > 0) {
				for (String key : paramap.keySet()) {
					bindmap.put(key, paramap.get(key));
				}
			}
			sendSignedRequest(ApiConstants.MpjUrls.beaconBatchUrl, false, AppPreferences.getString("atok"), AppContext.instance, bindmap, maidianCallback);
		}
	}

	public static void fetchLeftJson(SampleObjectCallBack<LeftJsonBean> callback) {
		fetchWithDeviceParams(ApiConstants.ServiceUrls.leftServiceUrl, callback);
	}

	public static void fetchRightJson(SampleObjectCallBack<RightJsonBean> callback) {
		fetchWithDeviceParams(ApiConstants.ServiceUrls.rightPicUrl, callback);
	}

	/**
	 * 生活页（O2O）数据：banner、活动、商家、分类、热搜、头条
	 */
	public static void fetchRightO2OJson(SampleObjectCallBack<RightO2OJsonBean> callback) {
		fetchWithDeviceParams(ApiConstants.ServiceUrls.rightPicActivityUrl, callback);
	}

	/**
	 * GET url，带 imei 和 ver 参数
	 */
	private static void fetchWithDeviceParams(String url, Callback callback) {

		// Unsigned GET whose query holds only imei and ver; the left, right and O2O fetches all
		// use it.
		touchClient(url);

		Map<String, String> params = new HashMap<String, String>();

		params.put("imei", getImei(AppContext.instance));
		params.put("ver", CommonUtil.getVersionName(AppContext.instance));

		String query = toQueryString(params);
		Request request = new Request.Builder().url(url + query).build();
		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 获取锁屏接口
	 * 
	 * @param callback
	 */
	public static void fetchLockPage(final Callback callback) {
		touchClient(ApiConstants.ServiceUrls.scrollLockUrl);
		String pid = "";

		Context context = AppContext.instance;
		// If reading the metadata throws, onFailure runs on the callback and pid stays empty, so
		// toQueryString drops channel; the request is still enqueued afterwards, so the same
		// callback may also receive a response.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			pid = (String) appInfo.metaData.get("PID");

		} catch (Exception e) {
			callback.onFailure(null, new IOException(e));
		}

		Map<String, String> params = new HashMap<String, String>();

		// Concatenation turns a PID that is absent from the metadata into the text "null", which
		// is then sent as the channel.
		params.put("channel", "" + pid);
		params.put("imei", getImei(AppContext.instance));
		params.put("ver", CommonUtil.getVersionName(AppContext.instance));
		String query = toQueryString(params);
		String url = ApiConstants.ServiceUrls.scrollLockUrl + query;
		Request request = new Request.Builder().url(url).build();
		LogUtil.infoWithMethod(logTag, "lockPage", request.toString());
		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 查询是否显示广点通
	 * 
	 * @param callback
	 */
	public static void checkGuangdiantong(final Callback callback) {
		// Same PID lookup as fetchLockPage, including its failure path; only channel goes in the
		// query.
		touchClient(ApiConstants.ServiceUrls.scrollLockGdtUrl);
		String pid = "";

		Context context = AppContext.instance;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			pid = (String) appInfo.metaData.get("PID");

		} catch (Exception e) {
			callback.onFailure(null, new IOException(e));
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("channel", "" + pid);
		String query = toQueryString(params);
		String url = ApiConstants.ServiceUrls.scrollLockGdtUrl + query;
		Request request = new Request.Builder().url(url).build();
		LogUtil.infoWithMethod(logTag, "isShowGuangdiantong", request.toString());
		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 发送意见反馈
	 * 
	 * @param callback
	 */
	public static void sendFeedback(final Context context, String feedbacktext, String email, final Callback callback) {

		// Without a stored uid nothing is sent and the callback is never called. Feedback is a
		// signed POST, so an empty email is left out of the body but is still part of the signed
		// string.
		touchClient(ApiConstants.MpjUrls.feedbacksUrl);
		if (AppPreferences.getUid(context) != null) {
			TreeMap bindmap = new TreeMap();

			if (AppPreferences.getUid(context) != null) {
				bindmap.put("uid", AppPreferences.getUid(context));
				bindmap.put("ctxt", feedbacktext);
				bindmap.put("email", email);
				sendSignedRequest(ApiConstants.MpjUrls.feedbacksUrl, true, AppPreferences.getString("atok"), context, bindmap, callback);
			} else {
				LogUtil.error(logTag, "意见反馈,uid为空");
			}
		}
	}

	/**
	 * Returns the Request so the caller can pass it to cancelRequest. The cache is cleared on the
	 * shared client here as well.
	 */
	public static Request fetchUserProfile(final Callback callback) {
		touchClient(ApiConstants.ServiceUrls.middlePaperUrl);

		Map<String, String> params = new HashMap<String, String>();

		params.put("uid", AppPreferences.getUid(AppContext.instance));
		params.put("channel", DeviceReportUtil.getChannel(AppContext.instance));
		params.put("imei", getImei(AppContext.instance));
		params.put("ver", CommonUtil.getVersionName(AppContext.instance));

		String middleUrl = ApiConstants.ServiceUrls.middlePaperUrl + toQueryString(params);

		Request request = new Request.Builder().url(middleUrl).build();
		// 不使用缓存
		httpClient.setCache(null);
		httpClient.newCall(request).enqueue(callback);

		return request;

	}

	/**
	 * Plain GET of the config URL with no query; the returned Request can be passed to
	 * cancelRequest.
	 */
	public static Request fetchConfig(final Callback callback) {
		touchClient(ApiConstants.ServiceUrls.configUrl);

		Request request = new Request.Builder().url(ApiConstants.ServiceUrls.configUrl).build();

		httpClient.newCall(request).enqueue(callback);

		return request;
	}

	/**
	 * Adds uid, channel, imei and ver to the caller's map, overwriting any of the caller's entries
	 * with those keys, then builds the query and enqueues a GET. A null map gives the bare URL.
	 * TAG is not read, and the Request is built without a tag.
	 */
	public static Request getWithTag(String TAG, String url_main, Map<String, String> params, final Callback callback) {

		touchClient(url_main);
		if (params != null) {
			params.put("uid", AppPreferences.getUid(AppContext.instance));
			params.put("channel", DeviceReportUtil.getChannel(AppContext.instance));
			params.put("imei", getImei(AppContext.instance));
			params.put("ver", CommonUtil.getVersionName(AppContext.instance));
		}
		String query = toQueryString(params);
		Request.Builder builder = new Request.Builder();
		builder.url(url_main + query);
		final Request request = builder.build();
		httpClient.newCall(request).enqueue(callback);
		LogUtil.warn("请求的url内容：=====》" + url_main + query);
		LogUtil.wtf("api_request_url", url_main + query);

		return request;
	}

	/**
	 * Cancels calls whose request tag equals Tag; none of the requests built in this class sets a
	 * tag.
	 */
	public static void cancelByTag(String Tag) {
		ensureClient();
		httpClient.cancel(Tag);
	}

	/**
	 * The query comes only from the caller's map; no device fields are added.
	 */
	public static void fetchWallPapers(Map<String, String> parmamap, SampleObjectCallBack<WallPaperBean> callback) {

		touchClient(ApiConstants.ServiceUrls.loveBizhiUrl);
		String para = toQueryString(parmamap);

		String url = ApiConstants.ServiceUrls.loveBizhiUrl + para;
		Request request = new Request.Builder().url(url).build();

		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * Plain GET of the given URL with no parameters.
	 */
	public static void fetchLyric(String lyricUrl, final Callback callback) {
		ensureClient();
		Request request = new Request.Builder().url(lyricUrl).build();

		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * Plain GET of the fixed update-info URL with no parameters.
	 */
	public static void fetchUpdateInfo(final Callback callback) {
		ensureClient();
		Request request = new Request.Builder().url(ApiConstants.ServiceUrls.freeInfoUrl).build();

		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * 获取天气的信息
	 */
	public static void fetchWeather(String cityName, String districtName, final Callback callback) {
		// A null or empty city or district is left out of the query; both values are URL-encoded,
		// so non-ASCII names travel as UTF-8 percent escapes.
		Map<String, String> paramap = new HashMap<String, String>();
		paramap.put("cityName", cityName);
		paramap.put("districtName", districtName);
		String qur = toQueryString(paramap);
		ensureClient();
		Request request = new Request.Builder().url(ApiConstants.ServiceUrls.weatherFlashUrl + qur).build();

		httpClient.newCall(request).enqueue(callback);
	}

	/**
	 * Returns the Request so the caller can cancel the listing with cancelRequest.
	 */
	public static Request fetchDownloadWallList(String httpUrl, Map<String, String> hashmap, SampleObjectCallBack<DownloadWallBean> callback) {
		touchClient(httpUrl);
		String para = toQueryString(hashmap);
		String url = httpUrl + para;
		Request request = new Request.Builder().url(url).build();
		httpClient.newCall(request).enqueue(callback);
		return request;

	}

	/**
	 * In OkHttp 2 a Request built without a tag uses itself as its tag, so passing a Request
	 * returned by this class cancels that call.
	 */
	public static void cancelRequest(Request req) {
		ensureClient();
		httpClient.cancel(req);
	}

	/**
	 * When LocalStorage already holds user info, it is copied into preferences and no request is
	 * made. Otherwise the device registers with a signed POST keyed by the device key, and the
	 * reply's uid, atok and time go to both preferences and LocalStorage. startUninstallTracking
	 * runs in both paths, in the network path even after a JSON error. A network failure only
	 * logs, so no credential is stored and tracking is not started.
	 */
	public static void autoRegister(final Context mContext) {
		final HashMap<String, String> uidmap = LocalStorage.readUserInfo();
		if (uidmap.size() > 0) {
			AppPreferences.setUid(mContext, uidmap.get("uid"));
			AppPreferences.setString("atok", uidmap.get("atok"));
			AppPreferences.setString("time", uidmap.get("time"));
			AppContext.instance.startUninstallTracking();
		} else {
			TreeMap bindmap = new TreeMap();
			bindmap.put("devid", getDeviceKey(mContext));
			bindmap.put("mac", getMacAddress(mContext));
			bindmap.put("imei", getImei(mContext));
			bindmap.put("imsi", getImsi(mContext));
			bindmap.put("maker", getManufacturer());
			bindmap.put("model", getModel());
			bindmap.put("pid", DeviceReportUtil.getChannel(mContext));
			sendSignedRequest(ApiConstants.MpjUrls.profilesUrl, true, getDeviceKey(mContext), mContext, bindmap, new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					LogUtil.error(logTag, "register:" + request.toString());
				}

				@Override
				public void onResponse(Response response) throws IOException {
					String str;
					try {
						str = response.body().string();
						int code = response.code();
						LogUtil.error(logTag, "register response code:" + code);
						JSONObject jobj;
						jobj = new JSONObject(str);
						// getString throws when a key is missing, so a reply that lacks any of
						// uid, atok or time stores none of them.
						String uid = jobj.getString("uid");
						String atok = jobj.getString("atok");
						String time = jobj.getString("time");
						AppPreferences.setUid(mContext, uid);
						AppPreferences.setString("atok", atok);
						AppPreferences.setString("time", time);
						LocalStorage.saveUserInfo(uid, atok, time, "autouser");
						LogUtil.info(logTag, "uid:" + uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					LogUtil.error(logTag, "getRegistByAsynPost+++++++：onResponse");
					
					AppContext.instance.startUninstallTracking();
					
				}
			});
		}
	}

	/**
	 * @param packages
	 *            application的包名
	 * @param ver
	 *            application的版本号
	 * @param os
	 *            application的操作系统
	 * @param osver
	 *            application的操作系统版本
	 * */
	public static void reportDevice(Context context, String packages, String ver, String os, String osver, Callback callback) {
		TreeMap bindmap = new TreeMap();
		// Empty strings count as missing here, unlike the null-only checks in the beacon methods.
		if (TextUtils.isEmpty(AppPreferences.getUid(context)) || TextUtils.isEmpty(AppPreferences.getString("atok"))) {
			HashMap<String, String> uidmap = LocalStorage.readUserInfo();
			String atokFomSDCard = uidmap.get("atok");
			String uidFomSDCard = uidmap.get("uid");
			AppPreferences.setUid(context, uidFomSDCard);
			AppPreferences.setString("atok", atokFomSDCard);

		}

		if (!TextUtils.isEmpty(AppPreferences.getUid(context)) && !TextUtils.isEmpty(AppPreferences.getUid(context))) {
			bindmap.put("uid", AppPreferences.getUid(context));
			bindmap.put("ver", ver);
			bindmap.put("pid", DeviceReportUtil.getChannel(context));
			bindmap.put("os", os);
			bindmap.put("osver", osver);
			bindmap.put(ApiConstants.ServiceUrls.packageNameKey, packages);
			// Signed GET to appVersionsUrl keyed with the stored atok; the package value goes
			// under the key named by packageNameKey.
			sendSignedRequest(ApiConstants.MpjUrls.appVersionsUrl, false, AppPreferences.getString("atok"), context, bindmap, callback);
		}
	}

	// ad
	public static void fetchAdMasterView(String url) {
		// Impression ping: AdTrackingUtil rewrites the URL and the result is sent with
		// defaultCallback, which only logs.
		touchClient(url);

		String masterViewUrl = AdTrackingUtil.buildUrl(url);
		LogUtil.infoWithMethod(logTag, "adMasterView", masterViewUrl);
		Request request = new Request.Builder().url(masterViewUrl).build();
		httpClient.newCall(request).enqueue(defaultCallback);
	}

	public static void fetchAdMasterClicked(String url) {
		// Click ping, built the same way as the view ping but through buildClickUrl.
		touchClient(url);
		String masterClickedUrl = AdTrackingUtil.buildClickUrl(url);
		LogUtil.infoWithMethod(logTag, "adMasterClicked", masterClickedUrl);
		Request request = new Request.Builder().url(masterClickedUrl).build();
		httpClient.newCall(request).enqueue(defaultCallback);
	}

	/**
	 * 返回当前网络类型
	 * 
	 * @return "Wi-Fi", "2G", "3G", "4G", "无" or "未知"
	 */

	public static String getNetworkTypeName(Context mContext) {

		// Stays "未知" for any class the switch does not list.
		String name = "未知";
		int type = getNetworkType(mContext);
		switch (type) {
		case NET_CLASS_WIFI:
			name = "Wi-Fi";
			break;
		case NET_CLASS_NONE:
			name = "无";
			break;
		case NET_CLASS_UNKNOWN:
			name = "未知";
			break;
		case NET_CLASS_2G:
			name = NET_2G;
			break;
		case NET_CLASS_3G:
			name = NET_3G;
			break;
		case NET_CLASS_4G:
			name = NET_4G;
			break;
		}
		return name;
	}

	/**
	 * 映射网络类型(TelephonyManager)
	 */
	private static int mapNetworkType(int type) {

		// Wi-Fi and none pass through; mobile subtypes are grouped into 2G, 3G and 4G classes, and
		// unlisted subtypes become unknown. For example NETWORK_TYPE_LTE gives 3, which
		// getNetworkTypeName turns into 4G.
		int netType = NET_CLASS_UNKNOWN;
		switch (type) {
		case NET_WIFI_CODE:
			netType = NET_CLASS_WIFI;
			break;

		case NET_NONE_CODE:
			netType = NET_CLASS_NONE;
			break;
		/**
		 * Unable to detect network connectivity or error occurred
		 */
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netType = NET_CLASS_UNKNOWN;
			break;

		/**
		 * 2G: GPRS, EDGE, CDMA, 1xRTT, IDEN
		 */
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netType = NET_CLASS_2G;
			break;

		/**
		 * 3G: UMTS, HSDPA, HSPA, HSPAP, HSUPA, EVDO, EHRPD
		 */
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netType = NET_CLASS_3G;
			break;
		/**
		 * 4G: LTE
		 */
		case TelephonyManager.NETWORK_TYPE_LTE:
			netType = NET_CLASS_4G;
			break;

		default:
			netType = NET_CLASS_UNKNOWN;
			break;
		}

		return netType;
	}

	/**
	 * 获取网络类型，返回mapNetworkType映射后的分类：
	 * -101 Wi-Fi，-1 无网络，0 未知，1 2G，2 3G，3 4G
	 */
	private static int getNetworkType(Context mContext) {
		// Starts at 0, which mapNetworkType treats as unknown, so a connected network that is
		// neither Wi-Fi nor mobile, or an exception, ends up as unknown.
		int networkType = 0;
		try {
			final ConnectivityManager connMng = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connMng.getActiveNetworkInfo();

			if (info != null && info.isAvailable() && info.isConnected()) {

				int type = info.getType();

				if (type == ConnectivityManager.TYPE_WIFI) {
					networkType = NET_CLASS_WIFI;
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					// The raw TelephonyManager subtype is kept here and classified later by
					// mapNetworkType.
					networkType = tm.getNetworkType();
				}
			} else {
				networkType = NET_CLASS_NONE;
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}

		return mapNetworkType(networkType);
	}

	/**
	 * 获取运营商的名字
	 */
	public static String getOperatorName(Context mContext) {
		// The carrier is matched on the IMSI prefix, and the SIM operator code is used only when
		// the IMSI is null and the SIM is ready. An unmatched code, or any exception such as a
		// permission error, leaves the default.
		String operatorName = "未知";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = "";
			String IMSI = telephonyManager.getSubscriberId();
			if (IMSI == null) {
				if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
					operator = telephonyManager.getSimOperator();
					if (operator != null) {
						if ((operator.equals("46000")) || (operator.equals("46002")) || (operator.equals("46007"))) {
							// 中国移动
							operatorName = "中国移动";
						} else if (operator.equals("46001")) {
							// 中国联通
							operatorName = "中国联通";
						} else if (operator.equals("46003")) {
							// 中国电信
							operatorName = "中国电信";
						}
					}
				}
			} else {
				if ((IMSI.startsWith("46000")) || (IMSI.startsWith("46002")) || (IMSI.startsWith("46007"))) {
					// 中国移动
					operatorName = "中国移动";
				} else if (IMSI.startsWith("46001")) {
					// 中国联通
					operatorName = "中国联通";
				} else if (IMSI.startsWith("46003")) {
					// 中国电信
					operatorName = "中国电信";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return operatorName;
	}

}
