/*
 * Sets up a registered device on Wi-Fi with no APK file left over, then starts MainActivity and
 * waits for the forced update to download with no prompt shown. A pause and resume then brings up
 * the install dialog, which cannot be dismissed. Its button starts an ACTION_VIEW intent for the
 * downloaded file and sends a beacon. The download counts as done once AppPreferences holds the
 * URL and the file's digest stored under its file name.
 */
package com.quabemex.news.dianjing.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.DigestUtil;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A forced update (the server's lowest supported version is the installed one): the news page downloads it
 * silently on Wi-Fi, and MainActivity then asks for its install until it is done.
 */
public class MainActivityForceInstallTest extends AppTest {

    /**
     * The file name for this URL comes from AppConfig.fileNameGenerator, so the test finds the
     * same file the downloader writes.
     */
    private static final String APK_URL = "http://htmlnew.staging.example/apk/newsdianjing-V1.0.1.apk";

    @Test
    public void forcedUpdateIsDownloadedOnWifiAndPromptedForInstall() {
        registerDevice();
        ConnectivityManager cm = (ConnectivityManager) AppContext.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The download starts silently only on Wi-Fi, so the active network is made a connected
        // Wi-Fi one before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File apk = new File(DownloadHelper.downloadDir, AppConfig.fileNameGenerator.generate(APK_URL));
        // Removing an earlier copy makes the wait below depend on a fresh download.
        apk.delete();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Both must hold: the last-downloaded URL is this APK, and the digest saved under the
        // file's name equals the digest of the file on disk.
        waitFor(() -> APK_URL.equals(AppPreferences.getString("apk_last_down_url"))
                && DigestUtil.getFileDigest(apk.getPath()).equals(AppPreferences.getString(apk.getName())));
        assertNull(shadowOf(AppContext.instance).getNextStartedActivity()); // silent: no install offered yet

        // The prompt is shown on the way back from a pause, not while the download ends.
        controller.pause().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("版本更新", ((TextView) prompt.findViewById(R.id.tv_dialog_title_text)).getText().toString());
        assertEquals("您有新的安装包，请安装。", ((TextView) prompt.findViewById(R.id.step3_text_dialog)).getText().toString());
        // With the dismiss icon hidden, the install button is the only way out of the dialog.
        assertEquals(View.GONE, prompt.findViewById(R.id.iv_dialog_dismiss).getVisibility());
        prompt.findViewById(R.id.submit_btn).performClick();
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data points at the exact file just downloaded.
        assertEquals(apk.getPath(), install.getData().getPath());
        // The install tap also sends a beacon with bid 10374, which is matched among everything
        // recorded under "/beacons/".
        waitFor(() -> StandInServer.received("/beacons/").stream().anyMatch(p -> "10374".equals(p.get("bid"))));
    }
}
