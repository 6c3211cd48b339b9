/*
 * Drives the news tab's channel editor from start to finish under Robolectric. MainActivity's edit
 * button starts EditCategoryActivity for a result, and the test taps and drags cells in the
 * editor's two grids, then backs out. The test hands the result back to MainActivity itself,
 * because Robolectric never runs the return. `cells` and `tabs` read channel names straight off
 * the views. A freshly built MainActivity then proves the order outlived the screen by way of
 * AppPreferences.
 */
package com.quabemex.news.dianjing.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing the news channels from the news tab: blank, refill, drag, leave; the tabs follow and the order is kept. */
public class EditCategoryActivityTest extends AppTest {

    @Test
    public void editedChannelsBecomeTheNewsTabsAndAreKept() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Tabs fill in only after the channel list arrives, so the names are compared only once at
        // least one tab exists.
        waitFor(() -> tabs(main).size() > 0);
        assertEquals(Arrays.asList("头条", "娱乐", "音频", "视频", "体育"), tabs(main)); // my 5 of the server's 8

        main.findViewById(R.id.iv_edit_category).performClick();
        // Robolectric records started activities without launching them, so the editor is built
        // from the recorded intent. The same intent goes back into receiveResult later, so the
        // result matches this request.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditCategoryActivity edit = Robolectric.buildActivity(EditCategoryActivity.class, intent).setup().visible().get();
        GridView mine = (GridView) edit.findViewById(R.id.dgv_my_channel);
        GridView recommended = (GridView) edit.findViewById(R.id.dgv_recommend_channel);
        // The recommended grid lists all eight server channels, including the five already chosen.
        assertEquals(8, recommended.getCount());

        // Removed cells stay as blank slots, so this leaves 头条, blank, 音频, blank, 体育. The
        // positions of the cells that remain do not shift.
        tap(mine, 3); // 视频 and 娱乐 out
        tap(mine, 1);
        edit.onBackPressed();
        // With two slots blank, back is refused: the screen stays open and only the toast is
        // shown.
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.base_fragment_nofivechannel), ShadowToast.getTextOfLatestToast());
        // Trace: the blanks are at 1 and 3, so 科技 goes to 1 and 财经 to 3, which gives 头条, 科技, 音频,
        // 财经, 体育.
        tap(recommended, 5); // 科技 takes the lowest blank slot, then 财经 the other
        tap(recommended, 6);
        // Dropping 头条 from 0 onto 2 moves the cells in between one place left: 科技, 音频, 头条, 财经, 体育.
        drag(mine, 0, 2); // 头条 to the third cell
        assertEquals(Arrays.asList("科技", "音频", "头条", "财经", "体育"), cells(mine));

        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        // The editor's result code and intent are delivered to MainActivity by hand, as the system
        // would do on return.
        shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(cells(mine), tabs(main));
        // The saved order is the channel names joined with '&' in cell order.
        assertEquals("科技&音频&头条&财经&体育", AppPreferences.getString("MY_LEFT_CHANNEL_LIST_ORDER"));

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // This reads the editor's grid from the first half, so the new home's tabs must equal the
        // edited order loaded from preferences.
        waitFor(() -> tabs(restarted).equals(cells(mine)));
    }

    private static void tap(GridView grid, int position) {
        // getChildAt counts on-screen children, so this matches the adapter position only while
        // every cell is laid out. The id passed is simply the position.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Long-presses a cell, moves the finger onto another and lifts it. */
    private static void drag(GridView grid, int from, int to) {
        // Child coordinates are read next, so pending layout after the taps must run first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the taps' redraw
        View a = grid.getChildAt(from), b = grid.getChildAt(to);
        // One timestamp serves as down time and event time for the whole gesture.
        long t = SystemClock.uptimeMillis();
        // Child left and top are in the grid's own coordinates, which is what the grid's touch
        // events use. The 5 px inset lands the finger inside the cell, not on its edge.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a.getLeft() + 5, a.getTop() + 5, 0));
        // Holding for a second outlasts the platform's long-press timeout, so the grid is in drag
        // mode before the move. Without this wait, the move would not carry the cell.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, b.getLeft() + 5, b.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, b.getLeft() + 5, b.getTop() + 5, 0));
        // Runs whatever the drop posted, so the grid shows the new order before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> cells(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell's label is its item_text child; a child without one fails here with a
            // NullPointerException.
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }

    private static List<String> tabs(MainActivity main) {
        // The indicator's first child is taken as the strip that holds one TextView per tab. Any
        // other layout fails the casts.
        ViewGroup tabLayout = (ViewGroup) ((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabs.add(((TextView) tabLayout.getChildAt(i)).getText().toString());
        }
        return tabs;
    }
}
