/*
 * The base class for every test here runs under Robolectric, starts StandInServer once per class
 * and turns on the app's test-environment switch. After each test it waits until the HTTP client's
 * dispatcher has no running or queued calls, then clears any failures set on the server. waitFor
 * is the shared polling loop that idles the main looper between checks.
 */
package com.quabemex.news.dianjing;

import android.os.Looper;

import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.squareup.okhttp.Dispatcher;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server is up and the app points at it (its own test-host switch). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void pointAppAtStandIn() {
        StandInServer.start();
        AppConfig.testEnvironmentEnabled = true;
    }

    /** Lets the app's requests end within their own test: a late reply would act in the next one (its prefs, its reports). */
    @After
    public void letRequestsEnd() {
        Dispatcher calls = ApiClient.getClient().getDispatcher();
        // Both running and queued calls are counted, since a queued call would still start after
        // the test ends.
        waitFor(() -> calls.getRunningCallCount() + calls.getQueuedCallCount() == 0);
        // Failures set with StandInServer.fail are cleared here so they don't carry into the next
        // test.
        StandInServer.failNone();
    }

    /** Registers the device with the stand-in as AppStart does on a first start, and waits for the stored uid and atok. */
    public static void registerDevice() {
        ApiClient.autoRegister(AppContext.instance);
        waitFor(() -> !AppPreferences.getString("atok").isEmpty()); // stored after the uid
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // Polls for up to 10 000 ms of wall-clock time, checking about every 20 ms after each
        // idle.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Idling first runs callbacks that network threads posted to the main looper, so
                // the condition can see their effects.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupted sleep, becomes an
            // AssertionError and fails the test at once.
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }
}
