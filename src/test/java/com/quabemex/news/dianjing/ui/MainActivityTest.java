/*
 * Starts MainActivity through AppStartTest.launchHome and drives it with clicks, system broadcasts
 * and faked system state. Page-time and click beacons are counted from StandInServer's record by
 * uid and parameter pairs, each compared to an exact count so duplicates fail too. Network changes
 * and JPush notification taps reach the activity as broadcasts on the application, followed by a
 * main-looper idle. Tab state is read from both the ViewPager position and each tab's text colour
 * and dot drawable.
 */
package com.quabemex.news.dianjing.ui;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.customview.MainPageContainer;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: its tabs, the non-Wi-Fi hint, the province, leaving with back, and push notifications. */
public class MainActivityTest extends AppTest {

    /**
     * Broadcasts, system services and intents started by the app all go through this Application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsSwitchPagesAndSendPageTimes() {
        AppPreferences.setString("serverversion", "18"); // a newer version seen by an earlier check
        // launchHome is AppStartTest's start of the app through to the home screen; get() is its
        // activity.
        MainActivity home = AppStartTest.launchHome().get();
        MainPageContainer pages = (MainPageContainer) home.findViewById(R.id.page_container);
        String uid = AppPreferences.getUid(app);
        // Exactly one starttime beacon with bid 10301 marks the news page as shown at launch.
        waitFor(() -> beacons(uid, "bid", "10301", "timetype", "starttime") == 1); // the news page's time starts

        home.findViewById(R.id.shangjia).performClick();
        assertEquals(1, pages.getCurrentItem());
        assertTabSelected(home, 1);
        // Leaving news sends the 10301 endtime, and the second tab fetches
        // "/service/rightpicativity" and sends bid 37003.
        waitFor(() -> !received("/service/rightpicativity").isEmpty() && beacons(uid, "bid", "37003") == 1
                && beacons(uid, "bid", "10301", "timetype", "endtime") == 1);

        home.findViewById(R.id.shezhi).performClick();
        assertEquals(2, pages.getCurrentItem());
        assertTabSelected(home, 2);
        assertTrue(home.findViewById(R.id.red).isShown()); // the settings page loaded: its update badge
        // The endtime for leaving the second tab comes with bid 10302, not 10301.
        waitFor(() -> beacons(uid, "bid", "14046") == 1 && beacons(uid, "bid", "10302", "timetype", "endtime") == 1);

        home.findViewById(R.id.xinwen).performClick();
        assertEquals(0, pages.getCurrentItem());
        assertTabSelected(home, 0);
        // A starttime count of 2 is the one from launch plus this return to news.
        waitFor(() -> beacons(uid, "bid", "40064") == 1 && beacons(uid, "bid", "10301", "timetype", "starttime") == 2);
    }

    @Test
    public void leavingWifiShowsHintOnce() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi must already be active at launch, so the first broadcast is not a change away from
        // it.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        MainActivity home = AppStartTest.launchHome().get();
        // While still on Wi-Fi, the broadcast brings up no dialog at all.
        connectivityChanged();
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        connectivityChanged();
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(home.getString(R.string.wifi_hint_text), ((TextView) hint.findViewById(R.id.tv_dialog_text)).getText().toString());
        // The hint closes by itself within the next two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(hint.isShowing());

        connectivityChanged(); // still on mobile data: no second hint
        assertFalse(hint.isShowing());
    }

    @Test
    public void provinceFromLocationGoesWithNewsRequests() {
        // The province is set before launch so the first news requests carry it, and finally
        // resets it so other tests get none.
        LocationClient.setProvince("广东省");
        try {
            AppStartTest.launchHome();
            // Any single "/service/leftcategorynews" request with this province is enough.
            waitFor(() -> {
                for (Map<String, String> p : received("/service/leftcategorynews")) {
                    if ("广东省".equals(p.get("province"))) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            LocationClient.setProvince(null);
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity home = AppStartTest.launchHome().get();
        pressBack(home);
        assertEquals("再按一次退出点睛PRO", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(home);
        assertFalse(home.isFinishing());
        // The second press inside the window is the one that finishes the activity.
        pressBack(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushWhileRunningSwitchesTab() {
        MainActivity home = AppStartTest.launchHome().get();
        MainPageContainer pages = (MainPageContainer) home.findViewById(R.id.page_container);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class); // as the system reports the home on top
        // With this task list, the app sees its home already on top, so a push switches tabs in
        // place instead of starting an activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // "open_right" selects tab 1 and "open_left" tab 0, on the running home.
        openPush("{\"action\":\"open_right\"}");
        assertEquals(1, pages.getCurrentItem());
        assertTabSelected(home, 1);
        openPush("{\"action\":\"open_left\"}");
        assertEquals(0, pages.getCurrentItem());
        assertTabSelected(home, 0);
    }

    @Test
    public void pushAfterLeavingOpensApp() {
        ActivityController<MainActivity> controller = AppStartTest.launchHome();
        pressBack(controller.get());
        pressBack(controller.get());
        // With the home destroyed, the push can only act by starting MainActivity through the
        // application.
        controller.pause().stop().destroy();

        openPush("{\"action\":\"open_right\"}");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The started home opens on tab 1, as "open_right" asked.
        assertEquals(1, ((MainPageContainer) home.findViewById(R.id.page_container)).getCurrentItem());

        openPush("{\"action\":\"open_url\",\"url\":\"http://htmlnew.staging.example/newsdetail?newId=n1\"}");
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        // "open_url" opens WebActivity with the URL from the payload passed through unchanged as
        // its "url" extra.
        assertEquals("http://htmlnew.staging.example/newsdetail?newId=n1", opened.getStringExtra("url"));

        // An empty payload still opens the home.
        openPush("");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void openPush(String extra) {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The broadcast is tagged with the app's package name as its category.
        push.addCategory(app.getPackageName());
        push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(push);
        // Idling runs the receiver and the work it posts before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling two seconds lets the handling of the broadcast, including posted and delayed
        // work, run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    private static NetworkInfo network(int type) {
        // A connected, available network of the given type, ready to become the active network.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private static void pressBack(MainActivity home) {
        // Only the key-down event is sent, and one call counts as one press.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The selected tab has its highlighted dot and red text, the others their plain dot and white text. */
    private static void assertTabSelected(MainActivity home, int selected) {
        int[] texts = {R.id.xinwen_BtnText, R.id.shangjia_BtnText, R.id.shezhi_BtnText};
        int[] dots = {R.id.xinwen_dian, R.id.shangjia_dian, R.id.shezhi_dian};
        int[][] dotImages = {{R.drawable.xinwe_b, R.drawable.xinwe_h}, {R.drawable.shenghuo_b, R.drawable.shenghuo_h},
                {R.drawable.wode_b, R.drawable.wode_h}};
        for (int i = 0; i < 3; i++) {
            // Trace for selected = 1: the second tab's text must be color_icon_btnbg_h and its dot
            // shenghuo_h. Tabs 0 and 2 must have white text and the _b drawables.
            int colour = home.getResources().getColor(i == selected ? R.color.color_icon_btnbg_h : R.color.white);
            assertEquals(colour, ((TextView) home.findViewById(texts[i])).getCurrentTextColor());
            assertEquals(dotImages[i][i == selected ? 1 : 0], shadowOf(home.findViewById(dots[i]).getBackground()).getCreatedFromResId());
        }
    }

    /** How many beacons of this user with these parameters (key, value, key, value...) the server accepted. */
    private static int beacons(String uid, String... params) {
        int count = 0;
        for (Map<String, String> p : received("/beacons/")) {
            // A beacon counts only if its uid matches and every key/value pair in `params`
            // matches. A params array of odd length throws at params[k + 1].
            boolean match = uid.equals(p.get("uid"));
            for (int k = 0; k < params.length; k += 2) {
                // Example: ("bid", "10301", "timetype", "endtime") checks bid when k = 0 and
                // timetype when k = 2. One mismatch leaves match false.
                match &= params[k + 1].equals(p.get(params[k]));
            }
            count += match ? 1 : 0;
        }
        return count;
    }
}
