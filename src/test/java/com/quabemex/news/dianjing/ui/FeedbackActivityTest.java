/*
 * Tests FeedbackActivity as it is reached from MainActivity's settings tab. `openFromSettings`
 * clicks through and builds the activity from the recorded intent, and `submit` fills both fields
 * and presses send. Server-side effects are read from what StandInServer recorded under
 * "/feedbacks/", counted from a size taken before sending, so earlier entries do not matter.
 * Refused input is checked by toast text and by the screen staying open.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.widget.EditText;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending feedback, reached from the settings tab's 联系我们 row. */
public class FeedbackActivityTest extends AppTest {

    private static FeedbackActivity openFromSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selecting the settings tab first makes its feedback row reachable for the click that
        // follows.
        main.findViewById(R.id.shezhi).performClick();
        main.findViewById(R.id.rl_settring_feedback).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Asserting the target first means a wrong row fails here, not as an odd error further on.
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void submit(FeedbackActivity activity, String content, String email) {
        ((EditText) activity.findViewById(R.id.et_feedbackText)).setText(content);
        ((EditText) activity.findViewById(R.id.et_feedbackyouxiang)).setText(email);
        activity.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void goodFeedbackIsSentSignedAndClosesWithThanks() {
        // Registration gives this device the uid and atok the signed request needs.
        registerDevice();
        FeedbackActivity activity = openFromSettings();
        int before = StandInServer.received("/feedbacks/").size();
        submit(activity, "  新闻加载有点慢  ", "reader@mail.example.com");
        // The send is asynchronous, and the screen finishes only after the reply is handled.
        waitFor(activity::isFinishing);
        assertEquals("反馈成功，谢谢！", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> got = StandInServer.received("/feedbacks/");
        assertEquals(before + 1, got.size()); // the stand-in takes only a request signed with this uid's atok
        // The text arrives with its surrounding spaces trimmed.
        assertEquals("新闻加载有点慢", got.get(before).get("ctxt"));
        assertEquals("reader@mail.example.com", got.get(before).get("email"));
    }

    @Test
    public void emptyTextOrBadEmailIsRefusedWithItsMessage() {
        FeedbackActivity activity = openFromSettings();
        int before = StandInServer.received("/feedbacks/").size();
        // Each row holds content, email and the toast expected. A content of spaces only counts as
        // empty, the same trimming as above.
        String[][] cases = {
                {"   ", "reader@mail.example.com", "请输入反馈内容"},
                {"内容", "", "请输入邮箱"},
                {"内容", "reader@mail", "邮箱格式不正确"},
                {"内容", "reader mail@example.com", "邮箱格式不正确"},
        };
        for (String[] c : cases) {
            submit(activity, c[0], c[1]);
            // The email doubles as the assertion message, so a failure names the row that broke.
            assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
        // The return button closes the screen without sending anything.
        activity.findViewById(R.id.iv_feedback_return).performClick();
        assertTrue(activity.isFinishing());

        // before registration (no uid, empty atok) a good one goes out, the stand-in refuses it, and the
        // screen closes on that reply as on any other
        FeedbackActivity unregistered = openFromSettings();
        submit(unregistered, "内容", "reader@mail.example.com");
        waitFor(unregistered::isFinishing);
        // The count is back to the size taken at the start, so neither the refused input nor the
        // unregistered send was recorded.
        assertEquals(before, StandInServer.received("/feedbacks/").size());
    }
}
