/*
 * All drag state hangs on dragPosition; INVALID_POSITION means no drag, and touches then go to the
 * normal GridView handling. A long click calls startDrag, which snapshots the cell. onTouchEvent
 * then follows the finger and asks the adapter to move and hide cells. stopDrag ends the drag on
 * release or cancel, and dispatchDraw paints the snapshot over the grid.
 */
package com.quabemex.news.dianjing.ui.customview.DragGridView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView whose cells are reordered by dragging. A long press picks a cell up: its image follows
 * the finger while the cell itself is hidden. Passing over another filled cell moves the item
 * there at once (the adapter shifts the cells between). A blank slot (one of the delete
 * positions) cannot be picked up; dropping onto one hands the item to it. The adapter must
 * implement OnItemDragListener.
 */
public class DragGridView extends GridView {

	/**
	 * Starts empty, so until setDeletePositions is called every cell can be dragged and no slot
	 * accepts a drop.
	 */
	private List<Integer> deletePositions = new ArrayList<Integer>();
	private OnItemDragListener dragListener;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	/**
	 * Last touch point, recorded on every event even when nothing is dragged, because startDrag
	 * needs it to place the finger within the cell.
	 */
	private float touchX;
	private float touchY;
	/** Where the finger sits inside the dragged cell. */
	private float offsetX;
	private float offsetY;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter that is not an OnItemDragListener leaves dragListener null, and startDrag
		// then refuses every drag.
		dragListener = adapter instanceof OnItemDragListener ? (OnItemDragListener) adapter : null;
	}

	/** The blank slots; the caller's list is kept, not copied. */
	public void setDeletePositions(List<Integer> deletePositions) {
		this.deletePositions = deletePositions;
	}

	private boolean startDrag(View cell, int position) {
		// Bitmap.createBitmap throws for a zero width or height, so a cell that is not yet laid
		// out cannot be picked up.
		if (dragListener == null || deletePositions.contains(position)
				|| cell.getWidth() == 0 || cell.getHeight() == 0) {
			return false;
		}
		dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		// The snapshot is taken before hideItem, so it shows the cell as it looked.
		cell.draw(new Canvas(dragBitmap));
		offsetX = touchX - cell.getLeft();
		offsetY = touchY - cell.getTop();
		dragPosition = position;
		if (getParent() != null) {
			// Keeps an enclosing scrolling parent from taking over the move events of the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		dragListener.hideItem(position);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int target = pointToPosition((int) touchX, (int) touchY);
		boolean onOtherCell = target != INVALID_POSITION && target != dragPosition;
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// For example, dragging item 2 over cell 5 calls moveItem(2, 5), after which the
				// hidden cell is 5; a blank slot under the finger is passed over.
				if (onOtherCell && !deletePositions.contains(target)) {
					dragListener.moveItem(dragPosition, target);
					dragPosition = target;
					dragListener.hideItem(target);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// Only here does a blank slot receive the item; a release anywhere else leaves the
				// item where the last move placed it.
				if (onOtherCell && deletePositions.contains(target)) {
					dragListener.moveItem(dragPosition, target);
				}
				stopDrag();
				return super.onTouchEvent(ev);
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				return super.onTouchEvent(ev);
			default:
				return true;
		}
	}

	private void stopDrag() {
		dragPosition = INVALID_POSITION;
		dragBitmap.recycle();
		dragBitmap = null;
		dragListener.hideItem(-1);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Subtracting the stored offset keeps the finger at the same point inside the snapshot
			// as when the cell was picked up.
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, null);
		}
	}
}
