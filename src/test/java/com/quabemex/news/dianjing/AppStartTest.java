/*
 * Drives the app's launcher activity under Robolectric and follows the intent it hands over,
 * checking both branches. With no firstuse flag set it hands over to GuideActivity, and the device
 * registers. With firstuse cleared it hands over to MainActivity. startApp builds AppStart with
 * the package's launch intent and reads the next started activity from its shadow. launchHome
 * builds on startApp and waits for an atok before setting up MainActivity. The home test compares
 * the indicator's tab texts with the categories in the server-data.json test resource, and prints
 * the visible texts it finds by walking the view tree.
 */
package com.quabemex.news.dianjing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.GuideActivity;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.ui.customview.viewpagerindicator.TabPageIndicator;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LocalStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the launcher AppStart, as the home screen's icon starts it, followed to the screen it opens. */
public class AppStartTest extends AppTest {

    @Test
    public void laterStartShowsHomeWithServerChannels() throws Exception {
        // launchHome returns the controller already set up, so get() gives a MainActivity that has
        // been created, started and resumed.
        Activity home = launchHome().get();
        TabPageIndicator indicator = (TabPageIndicator) home.findViewById(R.id.indicator);
        waitFor(indicator::isShown); // the channels show once the first channel's news has loaded

        List<String> tabs = new ArrayList<>();
        // The indicator's first child is taken as the row that holds one TextView per tab; a child
        // of any other type would fail the casts below.
        ViewGroup tabLayout = (ViewGroup) indicator.getChildAt(0);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabs.add(((TextView) tabLayout.getChildAt(i)).getText().toString());
        }
        assertFalse(tabs.isEmpty());
        // subList(0, tabs.size()) lets the indicator show fewer tabs than the server lists, but
        // each shown tab must match the server's name at the same position. More tabs than
        // categories would throw IndexOutOfBoundsException.
        assertEquals(serverChannelNames().subList(0, tabs.size()), tabs); // a new user's channels, in the server's order
        // The printed texts are not asserted; they only show in the test output what the home
        // screen displays.
        for (String text : visibleTexts(home)) {
            System.out.println(text);
        }
    }

    @Test
    public void firstStartRegistersDeviceAndOpensGuide() {
        // No firstuse flag is set beforehand, and with that start AppStart is expected to hand
        // over to the guide.
        Intent next = startApp();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The guide is set up with the very intent AppStart sent, as the system would start it.
        Robolectric.buildActivity(GuideActivity.class, next).setup();

        // no uid yet: the device registers, and what it gets is stored in prefs and in LocalStorage
        Application app = RuntimeEnvironment.getApplication();
        // The test waits for the uid key in LocalStorage before it reads prefs, so the comparisons
        // below see both stores written.
        waitFor(() -> LocalStorage.readUserInfo().containsKey("uid"));
        String devid = ApiClient.getDeviceKey(app);
        // The server must have received a /profiles/ request whose devid parameter equals the key
        // the client computes for this device.
        assertTrue(StandInServer.received("/profiles/").stream().anyMatch(p -> devid.equals(p.get("devid"))));
        Map<String, String> stored = LocalStorage.readUserInfo();
        assertEquals(AppPreferences.getUid(app), stored.get("uid"));
        assertEquals(AppPreferences.getString("atok"), stored.get("atok"));
        assertEquals(AppPreferences.getString("time"), stored.get("time"));
    }

    /** Starts AppStart with the launcher's intent; returns the intent of the activity it hands over to. */
    public static Intent startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same launch intent the home screen's icon uses, taken from the package
        // manager for this package.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        AppStart start = Robolectric.buildActivity(AppStart.class, launcher).setup().get();
        // The result is null if AppStart started nothing, and the callers' getComponent() would
        // then throw NullPointerException.
        return shadowOf(start).getNextStartedActivity();
    }

    /** Starts the app as a returning user does and, once the device is registered, the home screen it opens. */
    public static ActivityController<MainActivity> launchHome() {
        // Clearing firstuse before the start selects the returning-user path, which hands over to
        // MainActivity.
        AppPreferences.setBoolean("firstuse", false);
        Intent next = startApp();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The wait for a non-empty atok means MainActivity is set up only after the device has
        // registered.
        waitFor(() -> !AppPreferences.getString("atok").isEmpty());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    private static List<String> serverChannelNames() throws Exception {
        List<String> names = new ArrayList<>();
        // Reads server-data.json from the test classpath; a missing resource gives a null stream
        // and a NullPointerException on readAllBytes.
        try (InputStream in = AppStartTest.class.getResourceAsStream("/server-data.json")) {
            // Each element of the top-level categories array is cast to a JSON object, and its
            // name is kept in array order.
            for (Object c : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("categories")) {
                names.add(((JSONObject) c).getString("name"));
            }
        }
        return names;
    }

    /** Texts of the TextViews the user sees, top to bottom and left to right. */
    private static List<String> visibleTexts(Activity activity) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // Sorts by screen y first and x second, so texts read row by row, left to right; each
        // comparison computes the location again.
        views.sort(Comparator.comparingInt((TextView v) -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
        List<String> texts = new ArrayList<>();
        for (TextView v : views) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    private static void collect(View view, List<TextView> into) {
        // A view that isn't shown, or has no visible rectangle, ends the walk at that view, so
        // none of its children are collected either.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Only non-empty TextViews are kept; because TextView is not a ViewGroup, the branch below
        // never runs for them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    private static int[] location(View v) {
        int[] xy = new int[2];
        // Fills xy with the view's on-screen x at index 0 and y at index 1, the order the
        // comparator reads them in.
        v.getLocationOnScreen(xy);
        return xy;
    }
}
