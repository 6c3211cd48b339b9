/*
 * Draws the divider lines after super.dispatchDraw, so they lie on top of the children. Adapter
 * positions tell which visible cell ends a row or sits in the last row.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, once setDivideLineEnabled(true), draws 1px lines between its cells: a line on
 * the right of every cell but the last in its row, and below every cell above the last row.
 */
public class DevideLineGridView extends GridView {

	private final Paint linePaint = new Paint();
	private boolean divideLineEnabled;

	public DevideLineGridView(Context context) {
		this(context, null);
	}

	public DevideLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xFFE0E0E0);
		linePaint.setStrokeWidth(1);
	}

	public void setDivideLineEnabled(boolean enabled) {
		divideLineEnabled = enabled;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!divideLineEnabled || getChildCount() == 0) {
			return;
		}
		// getNumColumns can report AUTO_FIT (-1) before layout; the floor of 1 keeps the divisions
		// below defined.
		int columns = Math.max(getNumColumns(), 1);
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		// Start of the last row. With 7 items in 3 columns it is (7-1)/3*3 = 6, so only positions
		// 0 to 5 get a bottom line.
		int lastRowStart = (count - 1) / columns * columns;
		for (int i = 0; i < getChildCount(); i++) {
			View cell = getChildAt(i);
			int position = getFirstVisiblePosition() + i;
			// With 7 items in 3 columns, position 4 gets a right line; position 5 does not because
			// it ends a row, and position 6 does not because no item follows it.
			if ((position + 1) % columns != 0 && position + 1 < count) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
			}
			if (position < lastRowStart) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
			}
		}
	}
}
