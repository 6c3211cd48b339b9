package com.quabemex.news.dianjing.api;

import android.app.Application;

import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LocalStorage;

import com.squareup.okhttp.Dispatcher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Beacons and a refused signature: the signed calls to the account and analytics API. */
public class ApiClientTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void refusedSignatureRegistersAgain() {
        AppStartTest.startApp();
        waitFor(() -> LocalStorage.readUserInfo().containsKey("uid")); // the registration has stored all it got
        String oldUid = AppPreferences.getUid(app);

        AppPreferences.setString("atok", "0123456789abcdef");
        ApiClient.reportMaidian(app, 14001, "进入联系我们", "");
        // every report signed with the bad atok is refused and re-registers; wait until all have ended
        Dispatcher calls = ApiClient.getClient().getDispatcher();
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0
                && LocalStorage.readUserInfo().containsKey("uid") && !oldUid.equals(LocalStorage.readUserInfo().get("uid")));
        assertNull(last("/beacons/", "uid", oldUid));
        assertEquals(LocalStorage.readUserInfo().get("uid"), AppPreferences.getUid(app));
        assertEquals(LocalStorage.readUserInfo().get("atok"), AppPreferences.getString2("atok"));

        ApiClient.reportMaidian(app, 14001, "进入联系我们", "");
        waitFor(() -> last("/beacons/", "uid", AppPreferences.getUid(app)) != null);
    }

    @Test
    public void beaconsReachServerSigned() {
        AppStartTest.startApp();
        waitFor(() -> !AppPreferences.getString2("atok").isEmpty());
        String uid = AppPreferences.getUid(app);

        ApiClient.reportMaidian(app, 40022, "分享到微信", "城市地铁新线路今日开通");
        Map<String, String> page = new HashMap<>();
        page.put("beanid", "10302");
        page.put("dingkaiaction", "生活");
        page.put("timetype", "endtime");
        ApiClient.reportMaidianFromMap(page);
        Map<String, String> batch = new HashMap<>();
        batch.put("bids[]", "{60001,60002}");
        batch.put("btid[]", "{n1,n2}");
        ApiClient.reportMaidianSimple(batch);
        // this user's beacon of an id (other tests send some of the same ids)
        Function<String, Map<String, String>> beacon = bid -> received("/beacons/").stream()
                .filter(p -> uid.equals(p.get("uid")) && bid.equals(p.get("bid"))).reduce((a, b) -> b).orElse(null);
        waitFor(() -> beacon.apply("40022") != null && beacon.apply("10302") != null && last("/beaconbatch/", "uid", uid) != null);

        Map<String, String> tap = beacon.apply("40022");
        assertEquals(uid, tap.get("uid"));
        assertEquals("分享到微信", tap.get("action"));
        assertEquals("城市地铁新线路今日开通", tap.get("beantitle"));
        Map<String, String> pageTime = beacon.apply("10302");
        assertEquals("生活", pageTime.get("action"));
        assertEquals("endtime", pageTime.get("timetype"));
        assertEquals("{60001,60002}", last("/beaconbatch/", "uid", uid).get("bids[]"));
    }

    /** The last request on the path that the server accepted with the given parameter value, or null. */
    static Map<String, String> last(String path, String key, String value) {
        Map<String, String> found = null;
        for (Map<String, String> p : received(path)) {
            if (value.equals(p.get(key))) {
                found = p;
            }
        }
        return found;
    }
}
