/*
 * Exercises the small status-bar views in a bare activity, outside the layouts that normally hold
 * them. The first test registers each view's receiver by hand and sends system broadcasts through
 * send, which also drains the main looper. It reads back text, or a drawable's resource id through
 * resOf, and unregisters the receivers at the end. The second test feeds values in directly:
 * weather text, dot counts, marquee scrolling and password input. The third drags a two-page
 * BounceBackViewPager past its first page and lets it settle.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.MotionEvent;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatusViewsTest extends AppTest {

    private Activity activity;

    private void send(Intent intent) {
        activity.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so draining it here lets every
        // assertion after a send see the handled result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resOf(Drawable drawable) {
        // Robolectric records which resource a drawable was created from, so drawables are
        // compared by id rather than by pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private NetworkInfo info(int type, int subtype, NetworkInfo.State state) {
        // The detailed state follows the coarse one: CONNECTED for a connected info, DISCONNECTED
        // for anything else; the true argument marks the network as available.
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true, state);
    }

    @Test
    public void timeBatteryAndNetworkViewsFollowTheirBroadcasts() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TinyTimeView time = new TinyTimeView(activity);
        BatteryImageView battery = new BatteryImageView(activity);
        NetworkInfoImageView network = new NetworkInfoImageView(activity);
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(time);
        bar.addView(battery);
        bar.addView(network);
        activity.setContentView(bar);
        // The receivers are registered by hand here and unregistered at the end, so the broadcasts
        // below reach the three views.
        time.getTimeReceiver().register();
        battery.getReceiver().register();
        network.getReceiver().register();

        // Blanking the text first makes the assertion prove that the tick rewrote it.
        time.setText("");
        // The clock is read before and after the tick because a minute may turn over in between;
        // either value passes.
        String before = new SimpleDateFormat("HH:mm").format(new Date());
        send(new Intent(Intent.ACTION_TIME_TICK));
        String after = new SimpleDateFormat("HH:mm").format(new Date());
        assertTrue(time.getText().toString(), Arrays.asList(before, after).contains(time.getText().toString()));

        // 111 of 200 is 55.5%, shown as "55%", so the percentage is cut off rather than rounded;
        // that level maps to power_6.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 111).putExtra("scale", 200));
        assertEquals("55%", battery.getText().toString());
        assertEquals(R.drawable.power_6, resOf(battery.getCompoundDrawablesRelative()[2]));
        // A non-zero plugged extra swaps the level icon for power_in while the level stays the
        // same.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 111).putExtra("scale", 200).putExtra("plugged", 1));
        assertEquals(R.drawable.power_in, resOf(battery.getCompoundDrawablesRelative()[2]));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo lte = info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
        // Both the per-type info and the active info are set, since the view may ask for either.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
        shadowOf(cm).setActiveNetworkInfo(lte);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, network.getVisibility());
        assertEquals(R.drawable.g4, resOf(network.getDrawable()));
        // wifi active while mobile stays connected: the mobile type still shows
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.VISIBLE, network.getVisibility());
        assertEquals(R.drawable.g4, resOf(network.getDrawable()));

        // Mobile is now disconnected and wifi is active, so the wifi icon is expected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, 0, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        ShadowWifiManager.setSignalLevelInPercent(1f); // the host's own level arithmetic is not modelled
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A full signal gives wifi_1 and a zero signal gives wifi_4, so the numbering runs from
        // strongest to weakest.
        assertEquals(R.drawable.wifi_1, resOf(network.getDrawable()));
        ShadowWifiManager.setSignalLevelInPercent(0f);
        // An RSSI change on its own, with no connectivity broadcast, updates the icon.
        send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        assertEquals(R.drawable.wifi_4, resOf(network.getDrawable()));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED));
        // With no active network and neither type connected, the view is hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(View.GONE, network.getVisibility());

        time.getTimeReceiver().unregister();
        battery.getReceiver().unregister();
        network.getReceiver().unregister();
    }

    @Test
    public void weatherDotsAndMarqueeShowWhatTheyAreGiven() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TinyWeatherView weather = new TinyWeatherView(activity, null);
        PageIndication dots = new PageIndication(activity, null);
        MarqueeTextView marquee = new MarqueeTextView(activity);
        marquee.setText("免流量服务：浏览资讯不消耗手机流量");
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(weather);
        bar.addView(dots);
        // A fixed 100 by 40 px box, far narrower than the text, gives the marquee room to scroll.
        bar.addView(marquee, new LinearLayout.LayoutParams(100, 40));
        activity.setContentView(bar);

        weather.setWeather("雷阵雨");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, weather.getVisibility());
        assertEquals(R.drawable.lei_1, resOf(((ImageView) weather.getChildAt(0)).getDrawable()));
        // The child count follows the text given: two for 雷阵雨, then seven for 多云转阴, with none of
        // the earlier children left over.
        assertEquals(2, weather.getChildCount());
        weather.setWeather("多云转阴");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, weather.getChildCount());
        // An empty string hides the whole view.
        weather.setWeather("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, weather.getVisibility());

        // Four dots with dot 2 selected, then the selection moves to 3; the loop checks that only
        // dot 3 has the selected drawable and that dot 2 went back to the default.
        dots.setCountAndSelect(4, 2);
        dots.setSelectedIndex(3);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 3 ? R.drawable.selected_point : R.drawable.default_point,
                    resOf(((ImageView) dots.getChildAt(i)).getDrawable()));
        }

        marquee.startScroll();
        // 100 ms of looper time is enough for at least one scroll step to move the text off 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(marquee.getScrollX() != 0);
        marquee.stopScroll();
        // Stopping resets the scroll to 0 rather than leaving it where it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, marquee.getScrollX());

        // a password cleared before its mask shows stays blank, with no late report
        PasswordTextView password = new PasswordTextView(activity, null);
        final StringBuilder reported = new StringBuilder();
        // Each report ends with ';', so the string shows how many reports arrived.
        password.setOnTextChangedListener(text -> reported.append(text).append(';'));
        password.setPassword("12");
        password.setPassword("");
        // The mask appears after a delay, so real time is slept and the looper drained to let any
        // pending work run.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", password.getText().toString());
        assertEquals("", reported.toString());
        password.setPassword("123");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Three digits show as a single '*', and the listener receives the full text exactly once.
        assertEquals("*", password.getText().toString());
        assertEquals("123;", reported.toString());
    }

    @Test
    public void bounceBackPagerShiftsTheFirstPageWhenPulledAndSettlesBack() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attributes set a 40 px bounce shift and a 200 ms settling time.
        BounceBackViewPager pager = new BounceBackViewPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bounceTranslation, "40px").addAttribute(R.attr.bounceTranslationDuration, "200").build());
        final View[] pages = {new View(activity), new View(activity)};
        pager.setAdapter(new android.support.v4.view.PagerAdapter() {
            public int getCount() { return pages.length; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(android.view.ViewGroup container, int position) { container.addView(pages[position]); return pages[position]; }
            public void destroyItem(android.view.ViewGroup container, int position, Object object) { container.removeView(pages[position]); }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        // A drag from x 100 to 250 pulls right on the first page, which has no page before it, so
        // the pager bounces instead of changing page.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 250, 100, 0));
        // A true result means the pager is applying a transformation to the first page while it is
        // pulled.
        assertTrue(pager.getChildStaticTransformation(pages[0], new Transformation()));

        pager.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 250, 100, 0));
        // 300 ms covers the 200 ms settle, after which the first page has no transformation and is
        // still the current item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(pager.getChildStaticTransformation(pages[0], new Transformation()));
        assertEquals(0, pager.getCurrentItem());
    }
}
