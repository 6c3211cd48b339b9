/*
 * Checks FreeDataDialog once with a title, an HTML message and a button label, and once with an
 * empty message. Its button and the back key must each close it.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Activity;
import android.widget.TextView;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FreeDataDialogTest extends AppTest {

    private static String text(FreeDataDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsItsTitleAndHtmlMessageAndClosesByItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The <b> tags are rendered as markup, so the TextView's plain text no longer contains
        // them.
        FreeDataDialog dialog = new FreeDataDialog(activity, "免流量", "号码 <b>138****0000</b> 已开通", "好的");
        dialog.show();
        assertEquals("免流量", text(dialog, R.id.title));
        assertEquals("号码 138****0000 已开通", text(dialog, R.id.message));
        assertEquals("好的", text(dialog, R.id.button));
        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());

        // An empty message must leave R.id.message as the layout sets it, while the dialog still
        // shows.
        FreeDataDialog plain = new FreeDataDialog(activity, "免流量", "", "好的");
        plain.show();
        assertEquals("免流量服务：浏览资讯不消耗手机流量", text(plain, R.id.message)); // the layout's own text stays
        assertTrue(plain.isShowing());
        plain.onBackPressed();
        assertFalse(plain.isShowing());
    }
}
