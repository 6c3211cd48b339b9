/*
 * Static helpers used across the app: toasts from any thread, the installed version, bitmap
 * encoding, scaling and blurring, time and date formatting, a once-a-day flag kept in
 * AppPreferences, and a Wi-Fi check. The methods share no state beyond the two date patterns. Each
 * SimpleDateFormat is created per call, so the date helpers never share a formatter between
 * threads.
 */
package com.quabemex.news.dianjing.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：提示、版本信息、位图与日期处理
 */
public final class CommonUtil {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DAY_FORMAT = "yyyy-MM-dd";

    private CommonUtil() {
    }

    /**
     * 可在任意线程调用，不在主线程时转到主线程显示
     */
    public static void showToast(final Context context, final String content) {
        // On the main thread the toast is shown at once; otherwise it is posted to a Handler on
        // the main looper, so the context and text are captured and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives an empty name here and code 0 below instead of an exception.
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info, which already holds versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * PNG 编码，recycle 为 true 时编码后释放原图
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output. Recycling comes
        // after compress because compress still reads the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 缩放为 size x size 的正方形
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // The aspect ratio is not kept: a 200x100 bitmap at size 50 becomes 50x50. Filtering is
        // on, giving smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap does
        // nothing the second time.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 水平、竖直两次均值模糊，返回新位图（原图不变）
     */
    public static Bitmap blurBitmap(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // The first pass blurs each row into temp: length w, h lines, step 1, and each row starts
        // w later. The second pass blurs each column of temp back into pixels: length h, w lines,
        // step w, and each column starts 1 later. The cost grows with w*h*radius.
        boxBlur(pixels, temp, w, h, radius, 1, w);
        boxBlur(temp, pixels, h, w, radius, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * 沿一个方向做均值模糊：lines 条线，每条 length 个像素，step 为线内相邻像素的下标差，
     * lineStep 为相邻两条线起点的下标差
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                // The window is clipped at the line ends, so edge pixels average fewer neighbours.
                // With radius 2, i = 0 averages pixels 0..2 (n = 3), while a middle pixel averages
                // 5. Radius 0 copies the line unchanged.
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int c = in[start + k * step];
                    // The unsigned shift makes an opaque alpha (top byte 0xff) add 255 instead of
                    // a negative number.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                // Integer division truncates, so each average rounds down before the four channels
                // are packed back into one ARGB value.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /**
     * 毫秒转 "mm:ss"，分钟不封顶（100 分钟以上超过 5 个字符）
     */
    public static String formatTime(int millis) {
        // Negative input is clamped to 0 and partial seconds are dropped: 125999 ms gives 125 s,
        // shown as "02:05".
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 0 表示未保存过时间
     */
    public static boolean isEmpty(long time) {
        return time == 0;
    }

    /**
     * 按日期（不计时分秒）比较两个 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd" 字符串：
     * first 更晚返回 1，更早返回 -1，同一天或无法解析返回 0
     */
    public static int compareDate(String first, String second) {
        // Parsing with the day-only pattern reads just the leading date and ignores the rest of
        // the text, so the time of day never affects the result.
        SimpleDateFormat format = new SimpleDateFormat(DAY_FORMAT);
        try {
            // Integer.signum keeps the result to -1, 0 or 1 whatever compareTo returns.
            return Integer.signum(format.parse(first).compareTo(format.parse(second)));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 取日期部分 "yyyy-MM-dd"
     */
    public static String formatDate(String time) {
        try {
            // Input that does not match the full pattern comes back unchanged, for example a
            // string that already holds only the date.
            return new SimpleDateFormat(DAY_FORMAT).format(new SimpleDateFormat(TIME_FORMAT).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * 广告条目下显示的当天日期
     */
    public static String getDateText() {
        return new SimpleDateFormat(DAY_FORMAT).format(new Date());
    }

    /**
     * 当天第一次调用返回 true（日期记在 AppPreferences.DAY_OF_YEAR）
     */
    public static boolean shouldReset() {
        Calendar calendar = Calendar.getInstance();
        // Year times 1000 plus day of year gives one number per calendar day, since day of year
        // never exceeds 366. For example, day 45 of year Y becomes Y*1000 + 45.
        long today = calendar.get(Calendar.YEAR) * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
        if (AppPreferences.getLong(AppPreferences.DAY_OF_YEAR) == today) {
            return false;
        }
        // The stored value is written before returning true, so a second call on the same day
        // returns false.
        AppPreferences.setLong(AppPreferences.DAY_OF_YEAR, today);
        return true;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Needs an active network that is connected and of Wi-Fi type; with no network at all the
        // result is false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
