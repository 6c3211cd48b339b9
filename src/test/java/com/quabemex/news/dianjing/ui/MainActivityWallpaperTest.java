/*
 * Drives the home screen's wallpaper chooser end to end under Robolectric. choose opens the popup
 * and taps a button. The started activity's result is fed back through receiveResult, and
 * wallpaperChanges counts the broadcasts that follow. The single test runs in a fixed order: it
 * first blocks the app's pictures folder, so the camera gets an empty output Uri and a gallery
 * pick fails. It then clears the block, sets a camera photo and a gallery photo, and finally
 * checks that an unresolvable content Uri changes nothing.
 */
package com.quabemex.news.dianjing.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppStartTest;
import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.customview.WallpaperView;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityWallpaperTest extends AppTest {

    /**
     * Shared application whose shadow records the popups and broadcasts that choose and
     * wallpaperChanges read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until the test launches the home screen; choose must not run before that.
     */
    private MainActivity home;

    /** Opens the chooser and taps one of its buttons; returns the activity that button started for a result. */
    private ShadowActivity.IntentForResult choose(int button) {
        home.showWallpaperChooser();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        // The popup must close after the tap, so a tap that leaves it open fails here instead of
        // returning an unrelated started activity.
        assertFalse(popup.isShowing());
        // getNextStartedActivityForResult removes the entry it returns, so each call of choose
        // sees only the activity its own tap started.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /**
     * Copies the bundled PNG resource over the given file, replacing it, so one picture can serve
     * as a camera output or a picked file; the stream is closed even if the copy throws.
     */
    private static void picture(File to) throws Exception {
        try (InputStream in = MainActivityWallpaperTest.class.getResourceAsStream("/standin-files/images/wall1.png")) {
            Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Only change-wallpaper broadcasts with gone_ad_text true are counted, and a missing extra
     * reads as false. Broadcasts accumulate across the test, so the expected count goes 1, then 2,
     * then stays 2.
     */
    private long wallpaperChanges() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "news.dianjing.intent.action.changeWallpaper".equals(i.getAction()) && i.getBooleanExtra("gone_ad_text", false))
                .count();
    }

    @Test
    public void aPhotoFromTheCameraOrTheGalleryBecomesTheWallpaper() throws Exception {
        home = AppStartTest.launchHome().get();

        // the app's pictures folder cannot be made (its name leads under a plain file): the camera gets an empty output Uri, no crash
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // plain is an ordinary file and folder becomes a symbolic link to a path beneath it, so
        // the app's pictures folder cannot be created through that name.
        File plain = new File(pictures, "plain"), folder = new File(pictures, "newsdianjing");
        assertTrue(plain.createNewFile());
        Files.createSymbolicLink(folder.toPath(), new File(plain, "newsdianjing").toPath());
        // While the folder is unusable, the camera intent's output extra must be Uri.EMPTY rather
        // than a crash.
        assertEquals(Uri.EMPTY, choose(R.id.bt_photograph).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // and a picked picture shows the failure, with no wallpaper change
        File picked = new File(app.getCacheDir(), "picked.png");
        picture(picked);
        // The picked file is a valid PNG, so the photoMiss toast here can only come from the
        // blocked folder.
        shadowOf(home).receiveResult(choose(R.id.bt_photochoosertask).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> app.getString(R.string.photoMiss).equals(ShadowToast.getTextOfLatestToast()));
        // Both deletes must succeed, or the camera run below would meet the same blocked folder.
        assertTrue(folder.delete() && plain.delete());

        ShadowActivity.IntentForResult camera = choose(R.id.bt_photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo is written to the path the camera intent asked for, and the result then
        // carries no data, as a camera that saves into EXTRA_OUTPUT returns.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals("自定义壁纸设置成功", ShadowToast.getTextOfLatestToast());
        // The count is polled rather than asserted at once, so a broadcast sent after the toast
        // still counts.
        waitFor(() -> wallpaperChanges() == 1);
        String stored = AppPreferences.getString(AppPreferences.WALLPAPER_FILE_PATH);
        // Only the bounds of the stored file are decoded, which is enough to compare its size with
        // the screen size.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(stored, size);
        assertEquals(AppConfig.screenWidth, size.outWidth); // scaled to cover the screen
        assertEquals(AppConfig.screenHeight, size.outHeight);
        assertEquals("3", AppPreferences.getIsLocalAndHttp(app));

        // A fresh WallpaperView laid out at 100 by 100 is drawn onto a shadow canvas; the canvas
        // description names the bitmap's source file, which must be the stored path.
        WallpaperView view = new WallpaperView(home);
        home.addContentView(view, new android.view.ViewGroup.LayoutParams(100, 100));
        view.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains("Bitmap for file:" + stored)); // the view shows the stored file

        ShadowActivity.IntentForResult gallery = choose(R.id.bt_photochoosertask);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // The same picked file that failed earlier is accepted now that the folder can be made,
        // which raises the count to 2.
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> wallpaperChanges() == 2);

        // a picked content Uri whose provider gives no cursor leaves the wallpaper as it is
        stored = AppPreferences.getString(AppPreferences.WALLPAPER_FILE_PATH);
        // stored was just reread because the gallery pick replaced the camera path; a content Uri
        // whose provider gives no cursor must keep that path and add no third broadcast.
        gallery = choose(R.id.bt_photochoosertask);
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.none/1")));
        assertEquals(stored, AppPreferences.getString(AppPreferences.WALLPAPER_FILE_PATH));
        assertEquals(2, wallpaperChanges());
    }
}
