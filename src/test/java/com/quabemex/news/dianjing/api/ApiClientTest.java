/*
 * Exercises ApiClient's reporting and callback paths against StandInServer: beacons, page-time and
 * batch reports, an ad event, an ad-domain request, and a refused signature that makes the client
 * register again. Where a test needs a uid, it first lets AppStart register the device. It then
 * sends through the client and polls the server's received parameter maps with waitFor, matching
 * by uid because other tests send some of the same ids. last picks the latest matching request on
 * a path. The list-callback test feeds built responses straight to onResponse, without the
 * network.
 */
package com.quabemex.news.dianjing.api;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LocalStorage;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Beacons and a refused signature: the signed calls to the account and analytics API. */
public class ApiClientTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedSignatureRegistersAgain() {
        AppStartTest.startApp();
        waitFor(() -> LocalStorage.readUserInfo().containsKey("uid")); // the registration has stored all it got
        String oldUid = AppPreferences.getUid(app);

        // Overwrites the stored atok with a value the server refuses, while the uid stays the
        // registered one.
        AppPreferences.setString("atok", "0123456789abcdef");
        ApiClient.reportMaidian(app, 14001, "进入联系我们", "");
        // every report signed with the bad atok is refused and re-registers; wait until all have ended
        Dispatcher calls = ApiClient.getClient().getDispatcher();
        // All three conditions must hold together: no call is left, a uid is stored again, and
        // that uid is new. Only then has the re-registration finished storing.
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0
                && LocalStorage.readUserInfo().containsKey("uid") && !oldUid.equals(LocalStorage.readUserInfo().get("uid")));
        // No beacon under the old uid may have been accepted, since each one was refused.
        assertNull(last("/beacons/", "uid", oldUid));
        // After re-registering, prefs and LocalStorage must agree on the new uid and atok.
        assertEquals(LocalStorage.readUserInfo().get("uid"), AppPreferences.getUid(app));
        assertEquals(LocalStorage.readUserInfo().get("atok"), AppPreferences.getString("atok"));

        ApiClient.reportMaidian(app, 14001, "进入联系我们", "");
        // A report sent after re-registering must reach the server under the new uid.
        waitFor(() -> last("/beacons/", "uid", AppPreferences.getUid(app)) != null);
    }

    @Test
    public void beaconsReachServerSigned() {
        AppStartTest.startApp();
        waitFor(() -> !AppPreferences.getString("atok").isEmpty());
        String uid = AppPreferences.getUid(app);

        // Three kinds of report go out before any waiting, and their replies may arrive in any
        // order.
        ApiClient.reportMaidian(app, 40022, "分享到微信", "城市地铁新线路今日开通");
        Map<String, String> page = new HashMap<>();
        page.put("beanid", "10302");
        page.put("dingkaiaction", "生活");
        page.put("timetype", "endtime");
        ApiClient.reportMaidianFromMap(page);
        Map<String, String> batch = new HashMap<>();
        // The batch values are braced lists held as strings, and bids[] is checked below exactly
        // as it was sent.
        batch.put("bids[]", "{60001,60002}");
        batch.put("btid[]", "{n1,n2}");
        // The assertion below expects the text after the ##$$## prefix to arrive as
        // dingkaiapkname.
        batch.put("dingkaiaction", "##$$##com.example.game");
        ApiClient.reportMaidianSimple(batch);
        // this user's beacon of an id (other tests send some of the same ids)
        Function<String, Map<String, String>> beacon = bid -> received("/beacons/").stream()
                .filter(p -> uid.equals(p.get("uid")) && bid.equals(p.get("bid"))).reduce((a, b) -> b).orElse(null);
        // Each report is a separate request, so the wait covers all three before any field is
        // checked.
        waitFor(() -> beacon.apply("40022") != null && beacon.apply("10302") != null && last("/beaconbatch/", "uid", uid) != null);

        Map<String, String> tap = beacon.apply("40022");
        assertEquals(uid, tap.get("uid"));
        assertEquals("分享到微信", tap.get("action"));
        assertEquals("城市地铁新线路今日开通", tap.get("beantitle"));
        Map<String, String> pageTime = beacon.apply("10302");
        // The page-time map's dingkaiaction value is expected to arrive under the key action.
        assertEquals("生活", pageTime.get("action"));
        assertEquals("endtime", pageTime.get("timetype"));
        assertEquals("{60001,60002}", last("/beaconbatch/", "uid", uid).get("bids[]"));
        assertEquals("com.example.game", last("/beaconbatch/", "uid", uid).get("dingkaiapkname"));
    }

    @Test
    public void listCallbackGetsTheArraysItemsAndAnEmptyListForAnEmptyBody() {
        List<List<Category>> got = new ArrayList<>();
        // Collects each parsed list; onFailure is left empty because the responses are built in
        // place and no request fails.
        SampleListCallBack<Category> callback = new SampleListCallBack<Category>() {
            @Override
            public void onSampleResponse(List<Category> t) {
                got.add(t);
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        };
        // The first body is lenient JSON, with unquoted keys and single quotes, holding one item.
        // The second body is empty and must give an empty list, not null.
        for (String body : new String[] {"[{id:1,name:'头条'}]", ""}) {
            // onResponse is called directly on the test thread with a built 200 response, so
            // nothing is sent.
            callback.onResponse(new Response.Builder().request(new Request.Builder().url("http://suopingapi.staging.example/").build())
                    .protocol(Protocol.HTTP_1_1).code(200).body(ResponseBody.create(MediaType.parse("application/json"), body)).build());
        }
        assertEquals("头条", got.get(0).get(0).getName());
        assertEquals(Collections.emptyList(), got.get(1));
    }

    /** Without phone-state permission an ad report still goes out, with the ids' fifteen-zero fallback. */
    @Test
    public void adReportWithoutPhoneStatePermission() {
        // Denies phone-state permission on the shadowed TelephonyManager before the report goes
        // out.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        ApiClient.reportAdUpdate("http://adv.staging.example", "ad1002", "5");
        waitFor(() -> received("/appService/adevent").stream()
                .anyMatch(p -> "000000000000000".equals(p.get("imei")) && "000000000000000".equals(p.get("imsi"))));
    }

    @Test
    public void adRequestAnswersItsCallbackWhenTheAuthFails() {
        // A Vector is used because the callbacks run on client threads while waitFor reads the
        // size on the test thread.
        List<Object> answers = new Vector<>();
        Callback answer = new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                answers.add(e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                answers.add(response.body().string());
            }
        };
        StandInServer.fail("/appService/authen", 0, ""); // the auth request fails on the network
        ApiClient.requestAdDomain("1", "39", answer);
        // The count must reach one, through either onFailure or onResponse, so the caller's
        // callback is answered even when the auth request fails.
        waitFor(() -> answers.size() == 1);
        StandInServer.fail("/appService/authen", 200, "<html>{</html>"); // or its reply is no JSON
        ApiClient.requestAdDomain("1", "39", answer);
        // A second answer shows the callback is also answered when the auth reply can't be parsed.
        waitFor(() -> answers.size() == 2);
    }

    /** The last request on the path that the server accepted with the given parameter value, or null. */
    static Map<String, String> last(String path, String key, String value) {
        // The whole list is scanned and found is overwritten on each match, so the latest match
        // wins; with no match the result is null.
        Map<String, String> found = null;
        for (Map<String, String> p : received(path)) {
            // value is the receiver of equals, so a request without the key just doesn't match;
            // value itself must not be null.
            if (value.equals(p.get(key))) {
                found = p;
            }
        }
        return found;
    }
}
