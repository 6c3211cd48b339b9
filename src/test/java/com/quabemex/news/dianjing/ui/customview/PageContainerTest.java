/*
 * Builds a PageContainer in a bare activity and checks its two pages and its starting position. It
 * then calls onResume and waits for the scroll-lock answer to cut the container down to the left
 * page alone. The test reads back the stored lockOtherPage flag and the PAGE_INIT broadcast that
 * points at the left page. It also checks the channel carried by the request to
 * /service/scrolllock, which must be the app's pid string.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.ui.page.RightO2OPageClient;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PageContainerTest extends AppTest {

    @Test
    public void theServersScrollLockLeavesOnlyTheLeftPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PageContainer container = new PageContainer(activity, null);
        activity.setContentView(container);
        container.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, container.getAdapter().getCount());
        assertEquals(PageContainer.RIGHT_PAGE, container.getCurrentItem());
        assertTrue(container.getPage(PageContainer.LEFT_PAGE) instanceof LeftNewsPageClient_new);
        assertTrue(container.getPage(PageContainer.RIGHT_PAGE) instanceof RightO2OPageClient);

        container.onResume(); // the stand-in locks scrolling for this app's channel
        // The count drops only after the server's reply arrives, so the test polls instead of
        // idling once.
        waitFor(() -> container.getAdapter().getCount() == 1);
        assertTrue(AppPreferences.getBooleanWithDefault("lockOtherPage", false));
        // The left page is now the container's only child view.
        assertEquals(container.getPage(PageContainer.LEFT_PAGE), container.getChildAt(0));
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is read, as the one sent after the switch to a single page.
        Intent init = sent.get(sent.size() - 1);
        assertEquals("news.dianjing.intent.action.PAGE_INIT", init.getAction());
        assertEquals(PageContainer.LEFT_PAGE, init.getIntExtra("homePagePosition", -1));
        List<Map<String, String>> asked = StandInServer.received("/service/scrolllock");
        // The newest recorded request is the one onResume made; its channel parameter must equal
        // the pid string resource.
        assertEquals(activity.getString(com.quabemex.news.dianjing.R.string.pid), asked.get(asked.size() - 1).get("channel"));
    }
}
