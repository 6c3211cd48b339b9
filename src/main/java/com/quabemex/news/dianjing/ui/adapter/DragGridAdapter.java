/*
 * Backs a draggable grid for editing the order of news channels and receives the grid's drag
 * callbacks. While a cell is dragged, hideItem blanks it and moveItem reorders the category list.
 * deletePositions, which setDeletePositions can replace, marks empty slots. Those cells render
 * with a transparent background and no text, and moveItem either drops an item into one without
 * shifting or moves the markers along with shifted items. The grid reports a fixed five cells
 * whatever the list size.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.ui.customview.DragGridView.OnItemDragListener;
import com.quabemex.news.dianjing.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新闻频道管理编辑的adapter
 *
 */
public class DragGridAdapter extends BaseAdapter implements OnItemDragListener {

    private List<Category> categories;
    private final Context context;// 上下文对象
    private LayoutInflater inflater;
    /**
     * -1 means no cell is hidden; any other value makes that position's view INVISIBLE on the next
     * redraw.
     */
    private int hidePosition = -1;// 控制隐藏的位置
    /**
     * setDeletePositions stores the caller's list object itself, so the changes moveItem makes to
     * it are visible to the caller.
     */
    private List<Integer> deletePositions = new ArrayList<Integer>();

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * @Title: DragGridAdapter
     * @Description: 构造函数
     */
    public DragGridAdapter(Context context, List<Category> categories) {
        this.categories = categories;
        this.context = context;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // The count is fixed at 5. Positions at or beyond categories.size() render with no text
        // because of the guard in getView, but getItem would throw for them.
        return 5;//调整标签只显示5条
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no text, background
        // or visibility from another cell carries over.
        View view = inflater.inflate(R.layout.item_drag_grid_view, null);
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.rl_container);
        TextView mTextView = (TextView) view.findViewById(R.id.item_text);
        if (deletePositions != null && deletePositions.contains(position)) {
            container.setBackgroundColor(0);// 拖动时看起来像消失了一样
        } else {
            LogUtil.debug("position" + position + "  " + categories.size());
            if (position < categories.size()) {
                mTextView.setText(categories.get(position).getName());
            }
        }

        // The dragged cell keeps its place in the layout but is not drawn.
        if (position == hidePosition) {
            view.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * 拖动变更频道排序
     *
     * @param oldPosition 拖动频道位置
     * @param newPosition 放下频道位置
     */
    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Both positions must lie inside categories. temp is read before any swap changes the
        // list.
        Category temp = categories.get(oldPosition);
        // Dropping onto an empty slot moves the item there and leaves the old slot empty, without
        // shifting anything.
        if (deletePositions != null && deletePositions.contains(newPosition)) {
            //添加一个拖动，向后挤
            deletePositions.add(oldPosition);
            // Integer.valueOf makes remove take an object and delete the value newPosition;
            // remove(int) would delete by index.
            deletePositions.remove(Integer.valueOf(newPosition));
            // The vacated slot gets a blank Category and, from the line above, is now marked
            // empty.
            categories.set(oldPosition, new Category());
            categories.set(newPosition, temp);
        } else {
            // Moving forward bubbles the item along one swap at a time. With [A,B,C,D] and a move
            // from 1 to 3, the swaps give [A,C,B,D] and then [A,C,D,B].
            if (oldPosition < newPosition) {
                for (int i = oldPosition; i < newPosition; i++) {
                    // An empty slot that shifts back one place carries its marker with it. In the
                    // same trace, if slot 2 was empty, its marker moves to 1.
                    if (deletePositions.contains(i + 1)) {
                        deletePositions.remove(new Integer(i + 1));
                        deletePositions.add(i);
                    }
                    Collections.swap(categories, i, i + 1);
                }
            } else if (oldPosition > newPosition) {
                for (int i = oldPosition; i > newPosition; i--) {
                    // Moving backward does the mirror image: each empty slot passed over shifts
                    // forward one place together with its marker.
                    if (deletePositions.contains(i - 1)) {
                        deletePositions.remove(new Integer(i - 1));
                        deletePositions.add(i);
                    }
                    Collections.swap(categories, i, i - 1);
                }
            }
            categories.set(newPosition, temp);
        }
    }

    /**
     * 设置隐藏的position
     *
     * @param hid 隐藏的位置
     */
    @Override
    public void hideItem(int hid) {
        hidePosition = hid;
        // The redraw makes the newly hidden cell disappear and restores the cell hidden before.
        notifyDataSetChanged();
    }


    /**
     * 刷新数据
     */
    public void setData(List<Category> categories) {
        // setData and setCategories both only replace the list. Neither calls
        // notifyDataSetChanged.
        this.categories = categories;
    }

    public void setDeletePositions(List<Integer> delPositionList) {
        this.deletePositions = delPositionList;
    }
}
