package com.quabemex.news.dianjing.ui.base;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.ui.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What every screen inherits: swipe right from the left edge to close, and the screen on/off actions. */
public class BaseActivityTest extends AppTest {

    @Test
    public void quickSwipeRightFromEdgeClosesScreen() {
        AppStartTest.startApp(); // measures the screen: the edge is its left third
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        swipe(about, 200, 150, 290); // starts beyond the edge
        assertFalse(about.isFinishing());
        swipe(about, 200, 10, 150);  // starts within it
        assertTrue(about.isFinishing());
    }

    @Test
    public void screenOffClosesScreenAndScreenOnDoesNot() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("news.dianjing.intent.action.SCREEN_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isFinishing());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("news.dianjing.intent.action.SCREEN_OFF"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
    }

    private static void swipe(AboutActivity activity, float y, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, toX, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
