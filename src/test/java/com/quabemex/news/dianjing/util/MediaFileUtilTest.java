package com.quabemex.news.dianjing.util;

import android.content.Intent;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Downloading an update APK (MediaFileUtil.downloadUpdate with FileDownloader), here from a download_apk push. */
public class MediaFileUtilTest extends AppTest {

    private static final String APK_PATH = "/apk/newsdianjing-V1.0.1.apk";
    private static final String APK_URL = "http://htmlnew.staging.example" + APK_PATH;

    @Test
    public void downloadsOnceInstallsAndReusesTheFileWhileItsDigestHolds() throws Exception {
        File apk = new File(DownloadHelper.downloadDir, AppConfig.imageOptions.generate(APK_URL));
        apk.delete();
        int before = StandInServer.received(APK_PATH).size();

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(AppContext.instance.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("action", "download_apk")
                        .put("url", APK_URL).put("version", "V1.0.1").toString());
        AppContext.instance.sendBroadcast(push);
        AppContext.instance.sendBroadcast(push); // a second request while the first downloads is refused
        assertEquals(apk.getPath(), waitForInstall().getData().getPath());
        waitFor(() -> DigestUtil.getFileDigest(apk.getPath()).equals(AppPreferences.getString2(apk.getName())));
        assertEquals(before + 1, StandInServer.received(APK_PATH).size());
        try (InputStream served = StandInServer.class.getResourceAsStream("/standin-files" + APK_PATH)) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        // downloaded and intact: offered for install at once, not fetched again
        MediaFileUtil.downloadUpdate(AppContext.instance, APK_URL, "V1.0.1");
        assertNotNull(shadowOf(AppContext.instance).getNextStartedActivity());
        assertEquals(before + 1, StandInServer.received(APK_PATH).size());

        // changed on disk: its digest no longer matches the stored one, so it is fetched again
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        MediaFileUtil.downloadUpdate(AppContext.instance, APK_URL, "V1.0.1");
        waitForInstall();
        waitFor(() -> StandInServer.received(APK_PATH).size() == before + 2 && apk.length() > 3);
    }

    private static Intent waitForInstall() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(AppContext.instance).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }
}
