package com.quabemex.news.dianjing.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.server.StandInServer;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading an update APK (MediaFileUtil.downloadUpdate with FileDownloader, its progress notification), here from a download_apk push; also a photo turned by rotateBitmap and the device id. */
public class MediaFileUtilTest extends AppTest {

    private static final String APK_PATH = "/apk/newsdianjing-V1.0.1.apk";
    private static final String APK_URL = "http://htmlnew.staging.example" + APK_PATH;

    @Test
    public void downloadsInstallsAndReusesTheFileWhileItsDigestHolds() throws Exception {
        // Deleting the target first makes the first call download, whatever earlier runs left on
        // disk.
        File apk = new File(DownloadHelper.downloadDir, AppConfig.fileNameGenerator.generate(APK_URL));
        apk.delete();
        int before = StandInServer.received(APK_PATH).size();

        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(AppContext.instance.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("action", "download_apk")
                        .put("url", APK_URL).put("version", "V1.0.1").toString());
        AppContext.instance.sendBroadcast(push);
        // while it downloads, a notification shows the version and how much has come
        NotificationManager notifications = (NotificationManager) AppContext.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] shown = new Notification[1];
        // The notification is posted under the id R.string.app_name; the array carries it out of
        // the polling lambda.
        waitFor(() -> (shown[0] = shadowOf(notifications).getNotification(R.string.app_name)) != null);
        assertEquals(apk.getPath(), waitForInstall().getData().getPath());
        // Once install is offered, the progress notification is gone.
        assertNull(shadowOf(notifications).getNotification(R.string.app_name));
        // Inflating the captured notification's RemoteViews reads back the version and progress
        // that were set on it.
        View progress = shown[0].contentView.apply(AppContext.instance, new FrameLayout(AppContext.instance));
        assertEquals("V1.0.1", ((TextView) progress.findViewById(R.id.app_name)).getText().toString());
        assertEquals("已下载100%", ((TextView) progress.findViewById(R.id.progressTv)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        // Polled rather than read once, until the digest kept under the file's name matches the
        // file on disk.
        waitFor(() -> DigestUtil.getFileDigest(apk.getPath()).equals(AppPreferences.getString(apk.getName())));
        try (InputStream served = StandInServer.class.getResourceAsStream("/standin-files" + APK_PATH)) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }

        // downloaded and intact: offered for install at once, not fetched again
        MediaFileUtil.downloadUpdate(AppContext.instance, APK_URL, "V1.0.1");
        // No waiting here: with the digest matching, the install intent is started within the
        // call, and the request count stays at one more than before.
        assertNotNull(shadowOf(AppContext.instance).getNextStartedActivity());
        assertEquals(before + 1, StandInServer.received(APK_PATH).size());

        // changed on disk: its digest no longer matches the stored one, so it is fetched again
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        MediaFileUtil.downloadUpdate(AppContext.instance, APK_URL, "V1.0.1");
        waitForInstall();
        // A length over 3 shows the corrupted file was replaced by a fresh download, which is the
        // second request for the path.
        waitFor(() -> StandInServer.received(APK_PATH).size() == before + 2 && apk.length() > 3);
    }

    @Test
    public void aBitmapTurnedByNoAngleStaysUsable() {
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        assertFalse(MediaFileUtil.rotateBitmap(0, photo).isRecycled());
        // A 4x2 bitmap turned by 90 comes back 2 wide, and the call recycles the source.
        Bitmap turned = MediaFileUtil.rotateBitmap(90, photo);
        assertEquals(2, turned.getWidth());
        assertTrue(photo.isRecycled());
    }

    /** Without phone-state permission the device id is a pseudo-unique one, as when the phone has no id. */
    @Test
    public void aDeviceIdWithoutPhoneStatePermission() {
        TelephonyManager phone = (TelephonyManager) AppContext.instance.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setReadPhoneStatePermission(false);
        // Clears the cached id, so getDeviceId computes one instead of returning a value from an
        // earlier call.
        DeviceIdUtil.cachedDeviceId = null;
        String id = DeviceIdUtil.getDeviceId(AppContext.instance);
        // The id equals its own UUID round trip, so it is a canonical lowercase UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        assertEquals(id, AppContext.instance.getSharedPreferences(DeviceIdUtil.PREFS_NAME, Context.MODE_PRIVATE).getString("device_id", null));
    }

    private static Intent waitForInstall() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity takes each intent off the queue, so each call waits for a new
        // start.
        waitFor(() -> (started[0] = shadowOf(AppContext.instance).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        return started[0];
    }
}
