/*
 * Checks the settings page: the toggles write their preferences and send beacons, the installed
 * version is shown, and the update row runs a version check. Each test opens the page through
 * MainActivity's shezhi tab. In the update test, the server's newer version leads to a dialog, a
 * red dot and a stored "serverversion". Confirming the dialog downloads the APK to
 * DownloadHelper.downloadDir under the name AppConfig.fileNameGenerator gives it. The test then
 * expects an install intent, the same bytes as the served resource, and the file's digest stored
 * under its name.
 */
package com.quabemex.news.dianjing.ui.page;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.ui.MainActivity;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.DigestUtil;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the home screen (SettingsPage), as the user reaches it from MainActivity's shezhi tab. */
public class SettingsPageTest extends AppTest {

    /**
     * The download the update reply offers; the expected file name and the "apk_last_down_url"
     * preference are both derived from it.
     */
    private static final String APK_URL = "http://htmlnew.staging.example/apk/newsdianjing-V1.0.1.apk";

    private static MainActivity openSettingsTab() {
        // visible() is not needed here, since the tests only click views and read their state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shezhi).performClick();
        return main;
    }

    @Test
    public void togglesStoreTheirPreferencesAndVersionIsShown() {
        // The device is registered first; the update test later filters the server's requests by
        // the uid stored in AppPreferences.
        registerDevice();
        MainActivity main = openSettingsTab();
        assertEquals("V1.0.0", ((TextView) main.findViewById(R.id.version_text)).getText().toString());
        assertEquals("V1.0.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        // The three toggles are taken in order. Each is on by default, and one click turns it off.
        for (int id : new int[]{R.id.updata_togbtn, R.id.advertising_togbtn, R.id.auto_play_togbtn}) {
            ToggleButton toggle = (ToggleButton) main.findViewById(id);
            assertTrue(toggle.isChecked()); // all default to on
            toggle.performClick();
        }
        // With a default of true, reading false proves that false was written, not that nothing
        // was stored.
        assertEquals(false, AppPreferences.getBooleanWithDefault("updata", true));
        assertEquals(false, AppPreferences.getBooleanWithDefault("advertising", true));
        assertEquals(false, AppPreferences.getBooleanWithDefault("auto_play", true));
        // One beacon for each toggle change; containsAll does not depend on the order in which
        // they arrive.
        waitFor(() -> beacons().containsAll(Arrays.asList("14004", "14007", "14047")));
        ((ToggleButton) main.findViewById(R.id.auto_play_togbtn)).performClick();
        // The default is now false, so reading true proves that the second click stored on again.
        assertEquals(true, AppPreferences.getBooleanWithDefault("auto_play", false));

        // J47: the H5/client switch (its row is hidden by the page) stores its state and relabels itself
        ToggleButton h5 = (ToggleButton) main.findViewById(R.id.app_version_togbtn);
        assertEquals(View.GONE, main.findViewById(R.id.rl_change_to_app_version).getVisibility());
        h5.performClick();
        // The default passed is the opposite of the toggle's state, so the check holds only if the
        // preference was actually written.
        assertEquals(h5.isChecked(), AppPreferences.getBooleanWithDefault("change_to_app_version", !h5.isChecked()));
        assertEquals(h5.isChecked() ? "切换到客户端版本" : "切换到H5版本",
                ((TextView) main.findViewById(R.id.tv_change_LR_page_version)).getText().toString());
    }

    @Test
    public void updateRowOffersTheServersNewerVersionAndInstallsItsDownload() throws Exception {
        registerDevice();
        MainActivity main = openSettingsTab();
        View redDot = main.findViewById(R.id.red);
        assertEquals(View.GONE, redDot.getVisibility());

        main.findViewById(R.id.rl_setting_update).performClick();
        // The dialog appears only after the version check's reply, so the wait covers the round
        // trip.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) dialog.findViewById(R.id.tv_dialog_title_text)).getText().toString());
        assertEquals("1. 新闻频道加载更快\n2. 音乐播放支持歌词\n3. 修复已知问题",
                ((TextView) dialog.findViewById(R.id.step3_text_dialog)).getText().toString());
        waitFor(() -> redDot.getVisibility() == View.VISIBLE); // server version 18 > installed 17
        assertEquals("18", AppPreferences.getString("serverversion"));
        String uid = AppPreferences.getUid(AppContext.instance); // the check reported the installed version
        // reduce((a, b) -> b) keeps the last matching request. get() throws if this device sent
        // none.
        Map<String, String> sent = StandInServer.received("/appversions/").stream().filter(p -> uid.equals(p.get("uid"))).reduce((a, b) -> b).get();
        assertEquals("17", sent.get("ver"));
        assertEquals(AppContext.instance.getPackageName(), sent.get("pkg"));
        assertEquals("android", sent.get("os"));

        // Confirming starts the download; the install intent is started once it completes.
        dialog.findViewById(R.id.submit_btn).performClick();
        Intent install = waitForStartedActivity();
        // The expected file is named by the same generator the download uses, from the same URL.
        File apk = new File(DownloadHelper.downloadDir, AppConfig.fileNameGenerator.generate(APK_URL));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        try (InputStream served = StandInServer.class.getResourceAsStream("/standin-files/apk/newsdianjing-V1.0.1.apk")) {
            // The downloaded file must match the served resource byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        waitFor(() -> APK_URL.equals(AppPreferences.getString("apk_last_down_url"))); // stored after the digest
        // The preference keyed by the APK's file name holds that file's digest.
        assertEquals(DigestUtil.getFileDigest(apk.getPath()), AppPreferences.getString(apk.getName()));
        assertTrue(beacons().contains("14005"));
    }

    /**
     * Each getNextStartedActivity call removes an intent from the queue. Intents whose action is
     * not ACTION_VIEW are polled past and dropped until the install intent turns up.
     */
    private static Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(AppContext.instance).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        return started[0];
    }

    /**
     * The bid of every recorded beacon request, in arrival order, duplicates kept.
     */
    private static List<String> beacons() {
        List<String> bids = new ArrayList<>();
        for (Map<String, String> p : StandInServer.received("/beacons/")) {
            bids.add(p.get("bid"));
        }
        return bids;
    }
}
