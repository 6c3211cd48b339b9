/*
 * Every instance draws the same static bitmap; reloadWallpaper replaces it and onDraw centre-crops
 * it to the view. Nothing here invalidates the views, so after a reload the listener has to ask
 * them to redraw.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.quabemex.news.dianjing.util.AppPreferences;

/**
 * Draws the custom wallpaper, scaled to cover the view. The wallpaper is the image at the
 * preference "wallpaperFilePath", loaded by reloadWallpaper.
 */
public class WallpaperView extends View {

	public interface WallpaperReadyListener {
		void onReady();
	}

	/**
	 * volatile, so a bitmap decoded on another thread is seen by draws on the UI thread.
	 */
	private static volatile Bitmap wallpaper;

	private final Rect source = new Rect();
	private final Rect target = new Rect();

	public WallpaperView(Context context) {
		super(context);
	}

	public WallpaperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Decodes the stored wallpaper file on the calling thread, then calls listener.onReady() on
	 * that same thread. A missing or unreadable file leaves no wallpaper.
	 */
	public static void reloadWallpaper(WallpaperReadyListener listener) {
		String path = AppPreferences.getStringWithDefault(AppPreferences.WALLPAPER_FILE_PATH, "");
		// The file is decoded at full size, with no sampling.
		wallpaper = path.length() == 0 ? null : BitmapFactory.decodeFile(path);
		if (listener != null) {
			listener.onReady();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Read once into a local, so a reload in between cannot swap the bitmap between the check
		// and the draw.
		Bitmap bitmap = wallpaper;
		if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// Centre crop: the largest part of the bitmap with the view's aspect ratio.
		float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		// For example, a 1080×1920 view and a 2000×2000 bitmap give scale = max(0.54, 0.96) =
		// 0.96. The source is then 1125×2000, starting at x 437, y 0.
		int width = Math.round(getWidth() / scale);
		int height = Math.round(getHeight() / scale);
		int left = (bitmap.getWidth() - width) / 2;
		int top = (bitmap.getHeight() - height) / 2;
		source.set(left, top, left + width, top + height);
		target.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(bitmap, source, target, null);
	}
}
