/*
 * Helpers for capturing and storing media, plus app-update downloads. getCameraOutputUri makes a
 * file under the public pictures folder "newsdianjing"; startCameraCapture asks the camera to
 * write into it. startGalleryPick returns a Uri that getFileFromUri turns back into a File.
 * getImageDegree, rotateBitmap, scaleAndRotateBitmap and saveBitmapToFile prepare a photo for
 * upload, and the bitmap methods recycle their input, so callers must not reuse it. downloadUpdate
 * shares the static downloadingUrls map with isDownloading to track which URLs are mid-download,
 * and it stores a file digest so a finished download can be installed again without fetching it.
 */
package com.quabemex.news.dianjing.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.ui.customview.NotificationView;
import com.quabemex.news.dianjing.util.download.DownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class MediaFileUtil {
    /**
     * Media kinds accepted by getOutputMediaFile; any other value yields a null file.
     */
    public static final int TYPE_IMAGE = 0x1;
    public static final int TYPE_VIDEO = 0x2;
    /**
     * Request codes handed to startActivityForResult, which the calling Activity matches in
     * onActivityResult to tell a camera result from a gallery pick.
     */
    public static final int REQUEST_CODE_CAPTURE = 10;
    private static long lastTime;
    private static String TAG = "Tools";
    public final static int REQUEST_CODE_PICK = 0x8;

    public static Uri getCameraOutputUri() {
        // An empty Uri when the pictures folder cannot be made
        final File file = getOutputMediaFile(TYPE_IMAGE);
        return file == null ? Uri.EMPTY : Uri.fromFile(file);
    }


    /**
     * Returns false when startActivityForResult throws, for example ActivityNotFoundException when
     * no camera app handles the intent; on success the photo goes to outputFileUri and the result
     * comes back with REQUEST_CODE_CAPTURE.
     */
    public static boolean startCameraCapture(Activity context,Uri outputFileUri) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        boolean isSuccess = true;
        try {
            context.startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * The picked image arrives as a Uri in the result intent for REQUEST_CODE_PICK, usually a
     * content Uri that getFileFromUri can resolve.
     */
    public static boolean startGalleryPick(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        boolean isSuccess = true;
        try {
            context.startActivityForResult(intent, REQUEST_CODE_PICK);
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Returns null when the folder cannot be created or type is neither TYPE_IMAGE nor TYPE_VIDEO.
     * Names carry a timestamp to the second, so two calls within one second return the same path.
     */
    public static File getOutputMediaFile(int type) {
        File mediaFile = null;
        final File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "newsdianjing");
        // 创建相应文件夹
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return mediaFile;
            }
            // The .nomedia marker keeps Android's media scanner from indexing the folder; it is
            // written only when the folder is first created, and a failure is only printed.
            File nomedia = new File(mediaStorageDir.getPath() + "/.nomedia");
            if (!nomedia.exists()) {
                try {
                    nomedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // 创建媒体文件
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        if (type == TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * A file Uri maps straight to its path, a content Uri is looked up through the MediaStore DATA
     * column, and any other scheme or a null Uri gives null.
     */
    public static File getFileFromUri(Context context, Uri uri) {
        File file = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                file = new File(uri.getPath());
            }else if ("content".equals(scheme)) {
                // 如果是content类型的Uri
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                final ContentResolver resolver = context.getContentResolver();
                final Cursor cursor = resolver.query(uri, filePathColumn, null,
                        null, null);
                // No cursor, no data column, no row or no path: no file
                if (cursor != null) {
                    // getColumnIndex returns -1 when the provider has no DATA column, and
                    // moveToFirst is false for an empty result; either way img_path stays null.
                    final int actual_image_column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    final String img_path = actual_image_column_index >= 0 && cursor.moveToFirst()
                            ? cursor.getString(actual_image_column_index) : null;
                    cursor.close();
                    if (img_path != null) {
                        file = new File(img_path);
                    }
                }
            }
            // A path that resolves but points at nothing on disk is reported as null, so callers
            // get either an existing file or null.
            if (file != null && !file.exists()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 0, 90, 180 or 270; a missing tag, a
     * mirrored orientation or an unreadable file gives 0.
     */
    public static int getImageDegree(String path) {
        int degree = 0;
        try {

            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * The source bitmap is recycled whenever a new bitmap was produced, so only the returned
     * bitmap may be used afterwards.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
        returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        // With angle 0 createBitmap may hand back the source itself, which then stays in use
        if (bitmap != null && returnBm != bitmap && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return returnBm;
    }

    /**
     * Fills a new maxWidth by maxHeight bitmap with the source, rotated upright from EXIF when
     * adjust is set and scaled to cover the target, with the overflow cropped evenly from both
     * sides. Example, no rotation: a 400x300 source into 200x200 gives sx 0.5, sy 0.667 and scale
     * 0.667, so the image is 266.7x200 and is shifted 33.3 px left to centre it.
     */
    public static Bitmap scaleAndRotateBitmap(String storePath, boolean adjust, Bitmap bitmap, int maxWidth, int maxHeight) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int degree = 0;
        final Bitmap targetBitmap =  Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(targetBitmap);
        // The source is recycled only when a store path is given; otherwise the caller keeps
        // ownership of it.
        boolean recycle = !TextUtils.isEmpty(storePath);
        Matrix m = new Matrix();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 获取旋转角度
        if (adjust && !(TextUtils.isEmpty(storePath))) {
            degree = getImageDegree(storePath);
            // A quarter turn swaps the sides, so the scale is computed from the rotated width and
            // height.
            if (degree == 90 || degree == 270) {
                final int tmpWidth = bitmapWidth;
                bitmapWidth = bitmapHeight;
                bitmapHeight = tmpWidth;
            }
            // 根据旋转角度，生成旋转矩阵
            if (degree != 0) {
                m.setRotate(degree);
            }
        }
        final float sx = maxWidth / (float) bitmapWidth;
        final float sy = maxHeight / (float) bitmapHeight;
        // Taking the larger factor makes both sides at least as large as the target, so no empty
        // border remains; the smaller factor would leave one.
        final float scale = Math.max(sx, sy);
        m.postScale(scale, scale, 0, 0);
        LogUtil.info(TAG, "scale:" + scale + "\tdegree:" + degree);
        // With equal factors the scaled image matches the target exactly and needs no centring
        // offset.
        if (sx != sy) {
            // 设置位移
            final float dx = bitmapWidth * scale;
            final float dy = bitmapHeight * scale;
            float px = dx - maxWidth;
            float py = dy - maxHeight;
            if (px != 0) {
                px = px / 2;
            }
            if (py != 0) {
                py = py / 2;
            }
            // 旋转后从 0 开始的一边向左/上移，另一边（从负值开始）向右/下移
            if (degree == 0 || degree == 270) {
                px = -px;
            }
            if (degree == 0 || degree == 90) {
                py = -py;
            }
            m.postTranslate(px, py);
        }
        // setRotate turns about the origin, so a rotated image lies at negative coordinates: at 90
        // degrees its x range is from minus the scaled width to 0, and adding maxWidth brings it
        // back onto the canvas; 270 needs maxHeight on y, and 180 needs both.
        if (degree == 90) {
            m.postTranslate(maxWidth, 0);
        } else if (degree == 270) {
            m.postTranslate(0, maxHeight);
        } else if (degree == 180) {
            m.postTranslate(maxWidth, maxHeight);
        }
        LogUtil.info(TAG, "" + m.toString());
        canvas.drawBitmap(bitmap, m, paint);
        try {
            if (recycle && bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Detaching the bitmap from the canvas leaves targetBitmap owned only by the caller; a
            // failure here or in recycle is ignored.
            canvas.setBitmap(null);
        } catch (Exception e) {
        }
        return targetBitmap;
    }

    /**
     * 保存path指定路径的图片
     *
     * @param path
     * @param bit  对应的bitMap
     */
    public static boolean saveBitmapToFile(String path, Bitmap bit, int percentage) {
        // Quality outside 1 to 100 falls back to 30; any existing file at path is replaced.
        if (percentage <= 0 || percentage > 100) {
            // 默认图片压缩率
            percentage = 30;
        }
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fOut = null;
        boolean isSuccess = false;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            bit.compress(Bitmap.CompressFormat.JPEG, percentage, fOut);
            fOut.flush();
            fOut.close();
            isSuccess = true;
        } catch (Exception e) {
            // 保存失败时返回 false
        } catch (Throwable e) {
            // 保存失败时返回 false
        }
        // The bitmap is recycled whether or not the write succeeded, so callers must not draw it
        // afterwards.
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        return isSuccess;
    }

    /**
     * Converts a dip value to its associated pixel value
     */
    public static int dipToPx(Context context, int dip) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                r.getDisplayMetrics());
        return (int) px;
    }
    /**
     * Static map from download URL to state, shared by isDownloading and every downloadUpdate
     * listener; onProgress writes PROGRESS_STATE, and a done or failed download removes its entry.
     */
    public static HashMap<String,String> downloadingUrls = new HashMap<String, String>();
    public static String PROGRESS_STATE = "OnProgress";
    public static String DONE_STATE = "OnDownloadDone";
    public static String ERROR_STATE = "OnError";

    private static String saveDir = Environment.getExternalStorageDirectory()+"/newsdianjing/";


    /**
     * Only a URL whose entry holds PROGRESS_STATE counts as downloading; a missing entry returns
     * false before get is called.
     */
    public static boolean isDownloading(String url){
        return downloadingUrls.containsKey(url) && downloadingUrls.get(url).equals(PROGRESS_STATE);
    }

    /**
     * The notificationText value "not_show_info" selects a silent mode with no notification and no
     * install prompt. A URL already in progress is ignored. A file already on disk whose digest
     * matches the one saved after its last download is installed directly; anything else is
     * downloaded again.
     */
    public static void downloadUpdate( final Context context,@NonNull final String url, final String notificationText) {
        LogUtil.info(TAG, "url:" + url);
        final boolean not_show_info = "not_show_info".equals(notificationText);
        if (!downloadingUrls.containsKey(url) || (downloadingUrls.containsKey(url) && !downloadingUrls.get(url).equals(PROGRESS_STATE))) {
            final  String rname = AppConfig.fileNameGenerator.generate(url);
            final String rfilepath = DownloadHelper.downloadDir+File.separator+rname;
            final File mfile = new File(rfilepath);
            // The digest is stored in preferences under the generated file name, and the default
            // "nofile" is used when nothing has been stored yet.
            if (mfile.exists() && mfile.isFile() && DigestUtil.getFileDigest(rfilepath).equals(AppPreferences.getStringWithDefault(rname,"nofile"))) {
                if(!not_show_info) {
                    DownloadHelper.install(context, url);
                }
            } else {
                final NotificationManager mNotificationManager = (NotificationManager) AppContext.instance.getSystemService(Context.NOTIFICATION_SERVICE);
                final Notification mNotification;

                    mNotification = new NotificationView(AppContext.instance, R.drawable.ic_launcher, "下载新版本", System.currentTimeMillis());
                if(!not_show_info) {
                    mNotification.contentView.setImageViewResource(R.id.download_icon, R.drawable.ic_launcher);
                }
                URL downloadUrl = null;
                try {
                    downloadUrl = new URL(url);
                } catch (MalformedURLException malformedException) {
                    malformedException.printStackTrace();
                }
                FileDownloader.download(new FileDownloader.DownloadListener() {
                    // Starts at -1 so the first progress callback only fills in the views without
                    // posting. Later increases post the views before updating them, so the shown
                    // percentage is the one from the previous callback; callbacks that do not
                    // raise the progress are skipped.
                    int lastProgress = -1;
                    @Override
                    public void onDownloadDone() {
                        LogUtil.info(TAG, "OnDownloadDone");
                        if(!not_show_info) {
                            // R.string.app_name serves as the notification id, so cancel here
                            // removes the notification posted in onProgress.
                            mNotificationManager.cancel(R.string.app_name);
                        }
                        if (downloadingUrls.containsKey(url)) {
                            downloadingUrls.remove(url);
                        }
                        if(!not_show_info) {
                            DownloadHelper.install(context, url);
                        }
                        // Saving the digest of the finished file lets the next call for this URL
                        // install it at once instead of downloading again.
                        AppPreferences.setString(rname,DigestUtil.getFileDigest(rfilepath));
                        AppPreferences.setString(AppPreferences.APK_LAST_DOWN_URL, url);
                    }

                    @Override
                    public void onError(final String filename, Exception e, String message) {
                        if(!not_show_info) {
                            mNotificationManager.cancel(R.string.app_name);
                        }
                        LogUtil.info(TAG, "OnError+++++++exception:" + e.getMessage() + "     error:" + message);
                        if (downloadingUrls.containsKey(url)) {
                            downloadingUrls.remove(url);
                        }
                    }

                    @Override
                    public void onProgress(FileDownloader.DownloadProgress downloadProgress) {
                        LogUtil.info(TAG, "downloadProgress.currentFileProgress:" + downloadProgress.currentFileProgress);
                        LogUtil.info(TAG, "number:" + lastProgress);
                        if(!not_show_info) {
                            if (lastProgress < downloadProgress.currentFileProgress) {
                                // The URL is marked in progress only in the visible mode, so
                                // isDownloading stays false for silent downloads.
                                downloadingUrls.put(url, PROGRESS_STATE);
                                if (lastProgress != -1) {
                                    mNotification.contentView.setTextViewText(R.id.app_name, "" + notificationText);
                                    mNotificationManager.notify(R.string.app_name, mNotification);
                                }
                                lastProgress = downloadProgress.currentFileProgress;
                                mNotification.contentView.setProgressBar(R.id.progressBar, 100, downloadProgress.currentFileProgress, false);
                                mNotification.contentView.setTextViewText(R.id.progressTv, "已下载" + downloadProgress.currentFileProgress + "%");
                            }
                        }

                    }

                },downloadUrl,DownloadHelper.downloadDir+File.separator+ AppConfig.fileNameGenerator.generate(url));
            }
        }
    }


}
