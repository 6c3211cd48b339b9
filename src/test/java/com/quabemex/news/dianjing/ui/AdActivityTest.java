/*
 * Registers the device and opens AdActivity with a picture URL, a landing URL and a monitor URL.
 * Through StandInServer it checks that the monitor path was hit and beacons were sent, that
 * tapping the picture opens WebActivity, and that the activity finishes three seconds later.
 * Counts taken before the activity starts let the waits look only at the requests the ad caused.
 */
package com.quabemex.news.dianjing.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.ui.webView.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import static com.quabemex.news.dianjing.server.StandInServer.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-screen ad: its picture for three seconds, its view report to the tracker, and a tap to its page. */
public class AdActivityTest extends AppTest {

    @Test
    public void adShowsReportsItsViewAndOpensItsPage() {
        registerDevice();
        // Beacons before this index come from earlier requests; beacon() searches only those after
        // it.
        int sent = received("/beacons/").size();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AdActivity.class); // a life-page pad at the full-screen position
        intent.putExtra("pic", "http://htmlnew.staging.example/images/banner1.png");
        intent.putExtra("url", "http://htmlnew.staging.example/o2o/list?categoryId=104");
        intent.putExtra("monitorurl", "http://v.admaster.staging.example/v/a50231,b1,c2");
        // The /v/ count is taken before setup, so the wait below sees only the new hit on the
        // monitor URL's path.
        int views = received("/v/").size();
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        // Showing the ad is expected to send the monitor hit and beacons 12100 and 12102.
        waitFor(() -> received("/v/").size() > views && beacon(sent, "12100") != null && beacon(sent, "12102") != null);

        // The picture is taken as the first child of the content frame and cast to ImageView.
        ImageView image = (ImageView) ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> image.getDrawable() != null); // the picture arrived
        image.performClick();
        Intent page = shadowOf(ad).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL keeps the ad's URL and adds text after a comma, so only the prefix is
        // compared.
        assertTrue(page.getStringExtra("url").startsWith("http://htmlnew.staging.example/o2o/list?categoryId=104,"));
        // The tap is expected to add beacons 12101 and 13001.
        waitFor(() -> beacon(sent, "12101") != null && beacon(sent, "13001") != null);

        assertFalse(ad.isFinishing());
        // The ad must still be open here; only these three seconds of looper time are expected to
        // finish it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(ad.isFinishing());
    }

    private static Map<String, String> beacon(int sent, String bid) {
        // received is read twice, and beacons that arrive between the two calls still fall inside
        // the range.
        for (Map<String, String> b : received("/beacons/").subList(sent, received("/beacons/").size())) {
            if (bid.equals(b.get("bid"))) {
                return b;
            }
        }
        return null;
    }
}
