/*
 * Checks DragGridAdapter.moveItem on five channels, where a null name marks slot 2 as blank, and
 * reads the result back through getView. The adapter is given both lists, and the assertions read
 * blanks afterwards to see how the blank positions were rewritten.
 */
package com.quabemex.news.dianjing.ui.adapter;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.bean.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The channel slots: a drag shifts the cells between (blank slots move with them); a drop on a blank slot moves the item there. */
public class DragGridAdapterTest extends AppTest {

    private final List<Category> channels = new ArrayList<>();
    private final List<Integer> blanks = new ArrayList<>();
    /**
     * The adapter gets channels before the constructor fills it, so the additions below are what
     * it shows.
     */
    private final DragGridAdapter adapter = new DragGridAdapter(RuntimeEnvironment.getApplication(), channels);

    public DragGridAdapterTest() {
        // An empty string becomes a null name: the blank at index 2 that blanks records.
        for (String name : new String[] {"A", "B", "", "D", "E"}) {
            Category c = new Category();
            c.setName(name.isEmpty() ? null : name);
            channels.add(c);
        }
        blanks.add(2);
        adapter.setDeletePositions(blanks);
    }

    @Test
    public void dragShiftsTheCellsBetweenAndTheirBlankSlots() {
        // Moving 0 to 3 takes A out, shifts B, the blank and D down one and puts A at 3, so the
        // blank goes from 2 to 1. Moving 4 to 0 then shifts everything up one, and the blank is
        // back at 2.
        adapter.moveItem(0, 3);
        assertEquals(Arrays.asList("B", "", "D", "A", "E"), shown());
        assertEquals(Arrays.asList(1), blanks);

        adapter.moveItem(4, 0);
        assertEquals(Arrays.asList("E", "B", "", "D", "A"), shown());
        assertEquals(Arrays.asList(2), blanks);
    }

    @Test
    public void dropOnBlankSlotMovesTheItemAndBlanksItsOldSlot() {
        // Index 2 is blank, so E drops there with no shifting, and index 4 becomes the blank with
        // a null name.
        adapter.moveItem(4, 2);
        assertEquals(Arrays.asList("A", "B", "E", "D", ""), shown());
        assertEquals(Arrays.asList(4), blanks);
        assertEquals(null, channels.get(4).getName()); // no second E left behind the blank
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(R.id.item_text)).getText().toString());
        }
        return names;
    }
}
