package com.quabemex.news.dianjing.ui.customview.DragGridView;

/**
 * What a DragGridView asks of its adapter while a cell is dragged.
 */
public interface OnItemDragListener {

	/**
	 * 拖动变更频道排序: the dragged item moves from oldPosition to newPosition.
	 */
	void moveItem(int oldPosition, int newPosition);

	/**
	 * 设置隐藏的position: the cell at position is drawn invisible; -1 hides none.
	 */
	void hideItem(int position);
}
