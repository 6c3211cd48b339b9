/*
 * Checks the settings screen built from its own intent. open creates it, and started reads the
 * activity that the last row tap launched. The first test walks the rows and toggles in order and
 * ends with the update check, whose cancel must leave the red dot visible on a newly opened
 * screen. The second follows the FAQ row into WebActivity and finds its WebView with findWebView.
 */
package com.quabemex.news.dianjing.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.webView.WebActivity;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-alone settings screen (SettingActivity), started by its intent as the manifest declares it. */
public class SettingActivityTest extends AppTest {

    private static SettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String started(SettingActivity activity) {
        // Consumes the next started intent, so each call matches the tap just before it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsAndTogglesDoWhatTheyName() {
        registerDevice();
        SettingActivity settings = open();
        assertEquals("V1.0.0", ((TextView) settings.findViewById(R.id.version_text)).getText().toString());
        // The red dot starts hidden, before any update check has run.
        assertEquals(View.GONE, settings.findViewById(R.id.red).getVisibility());

        settings.findViewById(R.id.rl_settring_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(settings));
        settings.findViewById(R.id.rl_setting_about).performClick();
        assertEquals(AboutActivity.class.getName(), started(settings));

        // The unlock row opens a screen in the system settings package and must send beacon 14016
        // to the server.
        settings.findViewById(R.id.rl_settring_unlock).performClick();
        Intent unlock = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.settings", unlock.getComponent().getPackageName());
        waitFor(() -> StandInServer.received("/beacons/").stream().anyMatch(p -> "14016".equals(p.get("bid"))));

        // Both toggles start checked, and a tap stores false; since getBooleanWithDefault is read
        // with a default of true, false proves a value was written.
        ToggleButton wallpaper = (ToggleButton) settings.findViewById(R.id.automatic_wallpaper_togbtn);
        assertTrue(wallpaper.isChecked());
        wallpaper.performClick();
        assertFalse(AppPreferences.getBooleanWithDefault("automatic_wallpaper", true));
        ((ToggleButton) settings.findViewById(R.id.updata_togbtn)).performClick();
        assertFalse(AppPreferences.getBooleanWithDefault("updata", true));

        // update row: the server's newer version is offered; cancelled here, it leaves the red dot for next time
        settings.findViewById(R.id.rl_setting_update).performClick();
        // The dialog is polled for because it shows only once the version check has answered.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检查更新", shadowOf(dialog).getTitle().toString());
        assertEquals("1. 新闻频道加载更快\n2. 音乐播放支持歌词\n3. 修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A second SettingActivity reads the dot, which shows the offered update is kept beyond
        // the screen that was cancelled.
        assertEquals(View.VISIBLE, open().findViewById(R.id.red).getVisibility());
    }

    @Test
    public void faqRowOpensTheFaqInWebActivity() {
        SettingActivity settings = open();
        settings.findViewById(R.id.rl_settring_problems).performClick();
        Intent faq = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, faq).setup().get();
        assertEquals("常见问题", ((TextView) web.findViewById(R.id.iv_base_webview_title)).getText().toString());
        // The loaded URL comes from the WebView's shadow; the view is found by searching the whole
        // decor view.
        assertEquals("https://faq.example/", shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());
    }

    /**
     * Depth-first search that returns the first WebView met in child order, or null when the tree
     * has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
