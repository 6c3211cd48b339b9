/*
 * Exercises behaviour every screen inherits: swipe back from the left edge, the listener callbacks
 * for swipes, and closing all screens on ACTION_SCREEN_OFF. Touches are built with
 * MotionEvent.obtain and dispatched straight to an activity or a SliderView. The push test first
 * resets the app's start state, so the screen is reached the way an opened notification reaches
 * it.
 */
package com.quabemex.news.dianjing.ui.base;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppStart;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.ui.AboutActivity;
import com.quabemex.news.dianjing.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every screen inherits: swipe right from the left edge to close, and closing when the screen turns off. */
public class BaseActivityTest extends AppTest {

    @Test
    public void afterPushStartQuickSwipeRightFromEdgeClosesScreen() {
        // Clearing screenWidth and appStarted and rerunning onCreate puts the app back to its
        // unstarted state before the push arrives.
        AppConfig.screenWidth = 0; // a new process, which a push starts instead of the launcher
        AppStart.appStarted = false;
        AppContext.instance.onCreate();
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        push.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        // The notification's extra asks for open_left, which must come out as pagename zixun on
        // the started Intent.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"action\":\"open_left\"}");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("zixun", opened.getStringExtra("pagename"));
        // MainActivity is built from that Intent first, so AboutActivity's swipe is checked after
        // a push start.
        Robolectric.buildActivity(MainActivity.class, opened).setup();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        // Both swipes cover 140 px in 50 ms, and only the one whose down is at x 10 counts as
        // starting from the edge.
        swipe(about, 200, 150, 290); // starts beyond the edge
        assertFalse(about.isFinishing());
        swipe(about, 200, 10, 150);  // starts within it
        assertTrue(about.isFinishing());
    }

    @Test
    public void systemScreenOffClosesScreensAndScreenOnDoesNot() {
        MainActivity home = AppStartTest.launchHome().get();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Screen on must leave both screens open, while screen off must finish both, MainActivity
        // included.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isFinishing() || home.isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing() && home.isFinishing());
    }

    @Test
    public void swipeListenersSeeTapsDiagonalsAndCancelledSwipesAsTheyAre() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        final StringBuilder seen = new StringBuilder();
        about.setSlidingListener(new SlideBackActivity.SlidingListener() {
            public void onSwipeBack() { seen.append('b'); }
            public void onSwipeMove(float xDelta) { seen.append('m'); }
            public void onSwipeCancel(float finalxDelta) { seen.append('c'); }
        });
        // Every gesture begins with a down at (10, 300). The listener records all four gestures in
        // order, and together they must give exactly m b c m c.
        gesture(about::dispatchTouchEvent, MotionEvent.ACTION_UP, 150, 300, 150, 300);     // a swipe, back
        gesture(about::dispatchTouchEvent, MotionEvent.ACTION_UP, 10, 300);                // then a tap, no swipe
        gesture(about::dispatchTouchEvent, MotionEvent.ACTION_CANCEL, 150, 100, 150, 100); // up and right, no swipe
        gesture(about::dispatchTouchEvent, MotionEvent.ACTION_CANCEL, 150, 300, 150, 300); // a swipe taken away
        assertEquals("mbcmc", seen.toString());

        // A SliderView has its own listener, checked with the same gesture helper.
        SliderView slider = new SliderView(about);
        seen.setLength(0);
        slider.setSlideBackListener(new SliderView.SlideBackListener() {
            public void onSwipeProgress(float offset) { seen.append('p'); }
            public void onSwipeRevert(float offset) { seen.append('r'); }
            public void onSwipeFinish() { seen.append('f'); }
        });
        // A move then a cancel gives progress then revert. The short pass to 20 and 120 after it
        // reports nothing.
        gesture(slider::dispatchTouchEvent, MotionEvent.ACTION_CANCEL, 150, 300, 150, 300); // taken away: reverted
        gesture(slider::dispatchTouchEvent, MotionEvent.ACTION_UP, 20, 300, 120, 300);      // then no swipe
        assertEquals("pr", seen.toString());
    }

    /** A down at (10, 300), a move to each point but the last, and the end action at the last. */
    private static void gesture(Consumer<MotionEvent> target, int end, float... xy) {
        // For xy of 150, 300, 150, 300, this sends a down at t, a move to (150, 300) at t + 20,
        // and the end action there at t + 40. A single pair gives only the down and the end
        // action.
        long t = SystemClock.uptimeMillis();
        target.accept(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        for (int i = 0; i < xy.length; i += 2) {
            // While i + 2 is below the length more points follow, so this point is a move; the
            // last point takes the end action.
            target.accept(MotionEvent.obtain(t, t + 20 + 10 * i, i + 2 < xy.length ? MotionEvent.ACTION_MOVE : end, xy[i], xy[i + 1], 0));
        }
    }

    private static void swipe(AboutActivity activity, float y, float fromX, float toX) {
        // Four events along one row y, at t, t + 20, t + 40 and t + 50: a down at fromX, a move to
        // the midpoint, a move to toX and an up there. For example, 10 to 150 passes through 80.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
