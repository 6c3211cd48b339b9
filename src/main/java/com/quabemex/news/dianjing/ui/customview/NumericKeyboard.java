/*
 * Draws a 3-by-4 numeric keypad on a canvas and turns touches into key events. onSizeChanged
 * splits the padded area into cells, scales the key bitmaps to fit, and fills columnX and rowY
 * with the key centres that both onDraw and resolveKey use. A press maps the touch to a key centre
 * and a key code, marks the key pressed and redraws. A release sends the code to the KeyListener
 * as a digit or a delete and resets the touch state. Each of these steps also sends an
 * accessibility announcement.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.quabemex.news.dianjing.R;

public class NumericKeyboard extends View {

	/**
	 * When false, onTouchEvent declines every touch, so the keys stop reacting.
	 */
	public boolean enabled = true;

	/**
	 * Centre of the key last pressed, copied from columnX and rowY; zero means no key is
	 * highlighted.
	 */
	private float touchX, touchY;

	/**
	 * -1 means idle, 0 means pressed (draw the highlight) and 1 means released (draw the normal
	 * key again).
	 */
	private int touchState = -1;
	
	private KeyListener keyListener;

	/**
	 * Cell size set in onSizeChanged; key centres lie on a grid one cell apart.
	 */
	private float cellWidth;
	private float cellHeight;

	private Bitmap normalBitmap, selectBitmap, deleteNormalBitmap,
			deletePressBitmap;
	private int bitmapWidth, bitmapHeight;
	private int deleteWidth, deleteHeight;
	private int spare = 0;

	public NumericKeyboard(Context context) {
		super(context);
		loadBitmaps(context);
	}

	public NumericKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBitmaps(context);
	}

	private Bitmap loadBitmap(int drawableId) {
		return BitmapFactory.decodeResource(getContext().getResources(),
				drawableId);
	}

	public void setKeyListener(KeyListener listener) {
		keyListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Log.i("gfc", "widthMeasureSpec:" + widthMeasureSpec
				+ "   heightMeasureSpec:" + heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		Log.i("gfc", "getwidth:" + getWidth() + "   getHeight:" + getHeight());
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("gfc", "w:" + w + "   h:" + h);

		// 不考虑当前view的padding，要共计三列
		float freeWidth = w - getPaddingLeft() - getPaddingRight();
		// The width is split into four cells, so the three columns sit one cell in from each side:
		// with w = 1000 and no padding, cellWidth = 250 and the columns are at 250, 500 and 750.
		cellWidth = freeWidth / 4;

		// 不考虑当前view的padding，共四行
		float freeHeight = h - getPaddingTop() - getPaddingBottom();
		// Five cells of height hold four rows centred one to four cells down, so h = 1000 gives
		// rowY values of 200, 400, 600 and 800.
		cellHeight = freeHeight / 5;

		// 调整bitmap缩放大小
		if (bitmapWidth > cellWidth || bitmapHeight > cellHeight) {
			float widthScale = cellWidth / bitmapWidth;
			float heightScale = cellHeight / bitmapHeight;
			// Takes the smaller ratio so the key fits both ways, then subtracts 0.05 for a margin:
			// a 300 px key in 250 by 200 cells gives 0.667 - 0.05 = 0.617, about 185 px.
			float scale = (cellWidth / bitmapWidth < cellHeight / bitmapHeight) ? (cellWidth / bitmapWidth)
					: (cellHeight / bitmapHeight);
			scale -= 0.05f;

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Scales freshly decoded resources, so each size change starts again from the resource
			// images.
			normalBitmap = Bitmap.createBitmap(loadBitmap(R.drawable.circle_normal), 0, 0,
					bitmapWidth, bitmapHeight, matrix, true);
			selectBitmap = Bitmap.createBitmap(loadBitmap(R.drawable.circle_select), 0, 0,
					bitmapWidth, bitmapHeight, matrix, true);

			bitmapWidth = normalBitmap.getWidth();
			bitmapHeight = normalBitmap.getHeight();
			// The text size follows the scaled key height, so a 185 px key gives 74.
			textSize = (int) (bitmapHeight * textSizeRatio);
			
			// The delete images are scaled with the same matrix as the digit keys.
			deleteNormalBitmap = Bitmap.createBitmap(loadBitmap(R.drawable.lock_number_delete_normal), 0,0, deleteWidth, deleteHeight, matrix, true);
			deletePressBitmap = Bitmap.createBitmap(loadBitmap(R.drawable.lock_number_delete_press), 0,0, deleteWidth, deleteHeight, matrix, true);
			
			deleteWidth = deleteNormalBitmap.getWidth();
			deleteHeight = deleteNormalBitmap.getHeight();
		}

		// 获取初始坐标
		startX = (int) (0 + getPaddingLeft() + cellWidth);

		startY = (int) (getPaddingTop() + cellHeight);

		columnX[0] = startX;
		columnX[1] = (int) (startX + 1.0f * cellWidth);
		columnX[2] = (int) (startX + 2.0f * cellWidth);

		rowY[0] = startY;
		rowY[1] = (int) (startY + cellHeight);
		rowY[2] = (int) (startY + cellHeight * 2);
		rowY[3] = (int) (startY + cellHeight * 3);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void loadBitmaps(Context context) {
		normalBitmap = loadBitmap(R.drawable.circle_normal);
		selectBitmap = loadBitmap(R.drawable.circle_select);
		
		deleteNormalBitmap =loadBitmap(R.drawable.lock_number_delete_normal);
		deletePressBitmap = loadBitmap(R.drawable.lock_number_delete_press);
		
		bitmapWidth = normalBitmap.getWidth();
		deleteWidth = deleteNormalBitmap.getWidth();
		
		bitmapHeight = normalBitmap.getHeight();
		textSize = (int) (bitmapHeight * textSizeRatio);
		deleteHeight = deleteNormalBitmap.getHeight();
	}

	private int startX = 0;
	private float startY = 0;
	private float[] columnX = new float[3];
	private float[] rowY = new float[4];

	// 数字文字大小相对按键图片高度的比例
	private final float textSizeRatio = 0.4f;

	private int pressedKey = -1;

	private int textSize = 40;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTypeface(Typeface.MONOSPACE);
		p.setFakeBoldText(false);
		p.setTextAlign(Align.CENTER);
		p.setTextSize(textSize);
		p.setAntiAlias(true);

		// number walks 1 to 12 row by row: 10 (bottom left) stays blank, 11 shows 0, and 12 gets
		// the delete image instead of text.
		int number = 1;
		// Shifts the baseline by half of ascent plus descent so each digit is vertically centred
		// on its key centre.
		float offY = -(p.ascent() + p.descent()) / 2;

		for (int i = 0; i < rowY.length; i++) {
			for (int j = 0; j < columnX.length; j++) {
				if (number == 10 || number == 12) {
					number++;
					continue;
				} else if(number == 11){
					canvas.drawText("0", columnX[j], rowY[i] + offY, p);
				}else{
					canvas.drawText("" + number, columnX[j], rowY[i] + offY, p);
				}
				
				number++;
			}
		}

		int bitmapnumber = 1;
		for (int i = 0; i < rowY.length; i++) {
			for (int j = 0; j < columnX.length; j++) {
				// The bottom-left cell has no key, so no background is drawn there.
				if (bitmapnumber==10) {
					bitmapnumber ++ ;
					continue;
				}
				if(bitmapnumber==12){
					canvas.drawBitmap(deleteNormalBitmap, columnX[j] - deleteWidth / 2,
							rowY[i] - deleteHeight / 2, p);     
				}else{
					canvas.drawBitmap(normalBitmap, columnX[j] - bitmapWidth / 2,
							rowY[i] - bitmapHeight / 2, p);
				}          
				bitmapnumber++;
			}

		}

		if (touchX > 0 && touchY > 0) {
			if (touchState == 0) {
				// Haptic feedback is forced regardless of system or view settings whenever a press
				// is drawn.
				performHapticFeedback(
						HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
				// The delete key is found by exact equality with its centre; this works because
				// touchX and touchY are copied from columnX and rowY.
				if(columnX[2] == touchX && rowY[3] == touchY){
					canvas.drawBitmap(deletePressBitmap, touchX - deleteWidth / 2, touchY
							- deleteHeight / 2, p);
				}else{
					canvas.drawBitmap(selectBitmap, touchX - bitmapWidth / 2, touchY
							- bitmapHeight / 2, p);
				}
				
			} else if (touchState == 1) {
				if(columnX[2] == touchX && rowY[3] == touchY){
					canvas.drawBitmap(deleteNormalBitmap, touchX - deleteWidth / 2, touchY
							- deleteHeight / 2, p);
				}else{
					canvas.drawBitmap(normalBitmap, touchX - bitmapWidth / 2, touchY
							- bitmapHeight / 2, p);
				}
				
				touchX = 0;
				touchY = 0;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled)
			return false;
		
		// Moves are not handled, so sliding off a key does not change the key chosen on press.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 根据点击在4*3区域中的列和行来判断键盘
			float x = event.getX();
			float y = event.getY();

			resolveKey(x, y);

			return true;
		}

		case MotionEvent.ACTION_CANCEL:
			resetTouch();
			return true;

		case MotionEvent.ACTION_UP: {

			touchState = 1;
			invalidate();

			// 如果不是回退按钮
			if (keyListener != null && pressedKey != -1 && pressedKey !=-2) {
				keyListener.onNumber(pressedKey);
			}

			// 如果是回退按钮
			if (keyListener != null && pressedKey==-2) {
				keyListener.onDelete();
			}

			// Clears the pressed key so the next press starts from no key.
			resetTouch();

			announce(R.string.numeric_keyboard_up);

			return true;
		}
		}

		return false;
	}

	private void resetTouch() {
		touchX = 0;
		touchY = 0;
		touchState = -1;
		pressedKey = -1;

		announce(R.string.numeric_keyboard_cancel);
	}

	private void announce(int resid) {
		// The description is set only for this event and removed again, so the view keeps no
		// content description.
		setContentDescription(getContext().getString(resid));
		sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
		setContentDescription(null);
	}

	private void resolveKey(float x, float y) {

		// A hit is within 110 px of a key centre, or half a cell where cells are smaller, so the
		// bands of neighbouring keys never overlap.
		float rx = Math.min(110, cellWidth / 2), ry = Math.min(110, cellHeight / 2);
		// With 250 by 200 cells, rx = 110 and ry = 100, so a touch at (520, 790) falls in the 500
		// column and the 800 row and selects 0.
		if (columnX[0] - rx <= x && x <= columnX[0] + rx) {
			touchX = columnX[0];

			// The first column has no fourth-row check, which matches the blank bottom-left cell;
			// a miss leaves pressedKey at -1, so the release sends nothing.
			if (rowY[0] - ry <= y && (rowY[0] + ry) >= y) {
				touchY = rowY[0];
				pressedKey = 1;
			} else if (rowY[1] - ry <= y && (rowY[1] + ry) >= y) {
				touchY = rowY[1];
				pressedKey = 4;
			} else if (rowY[2] - ry <= y && (rowY[2] + ry) >= y) {
				touchY = rowY[2];
				pressedKey = 7;
			} 
		}else if (columnX[1] - rx <= x && x <= columnX[1] + rx) {
			touchX = columnX[1];

			if (rowY[0] - ry <= y && (rowY[0] + ry) >= y) {
				touchY = rowY[0];
				pressedKey = 2;
			} else if (rowY[1] - ry <= y && (rowY[1] + ry) >= y) {
				touchY = rowY[1];
				pressedKey = 5;
			} else if (rowY[2] - ry <= y && (rowY[2] + ry) >= y) {
				touchY = rowY[2];
				pressedKey = 8;
			} else if (rowY[3] - ry <= y && (rowY[3] + ry) >= y) {
				touchY = rowY[3];
				pressedKey = 0;
			}
		}else if (columnX[2] - rx <= x && x <= columnX[2] + rx) {
			touchX = columnX[2];

			if (rowY[0] - ry <= y && (rowY[0] + ry) >= y) {
				touchY = rowY[0];
				pressedKey = 3;
			} else if (rowY[1] - ry <= y && (rowY[1] + ry) >= y) {
				touchY = rowY[1];
				pressedKey = 6;
			} else if (rowY[2] - ry <= y && (rowY[2] + ry) >= y) {
				touchY = rowY[2];
				pressedKey = 9;
			} else if (rowY[3] - ry <= y && (rowY[3] + ry) >= y) {
				touchY = rowY[3];
				pressedKey = -2;
			}
		}
		// The press is marked and redrawn even if no key matched; onDraw then shows no highlight
		// because touchX or touchY is still 0.
		announce(R.string.numeric_keyboard_down);
		touchState = 0;
		invalidate();
	}

	/**
	 * Gets one call per release: onNumber with 0 to 9, or onDelete for the bottom-right key.
	 */
	public interface KeyListener {
		public void onNumber(int number);

		public void onDelete();
	}

}
