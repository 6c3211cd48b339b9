/*
 * Drives the number lock through its keypad with synthetic taps: once to set a code and verify it,
 * and once to check that taps above a key's centre still register on a low-density screen. type
 * maps each character to a cell in a 3 by 4 grid and sends a down and up pair at that point. It
 * then lets 300 ms of main-looper time pass so delayed work from the taps runs. The lock's
 * package-visible fields keyboard, state and infoText are read and set directly.
 */
package com.quabemex.news.dianjing.ui.customview;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.util.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** On a phone-sized screen, where the keys' touch bands reach their full 110 px. */
@Config(qualifiers = "w411dp-h914dp-xxhdpi")
public class NumberLockCustomViewTest extends AppTest {

    private NumericKeyboard keyboard;
    /**
     * Stays 0 unless a test sets it, so taps land on key centres by default.
     */
    private float above; // how far above the centres taps land, in cells

    /** Taps the keys at their centres, or `above` cells higher (3 columns at quarters of the width, 4 rows at fifths); 'x' is delete. */
    private void type(String keys) {
        for (char c : keys.toCharArray()) {
            // '1' to '9' give cells 0 to 8, '0' gives cell 10 (bottom middle) and 'x' cell 11
            // (bottom right); cell 9, bottom left, is never tapped. For example '5' gives cell 4.
            int cell = c == 'x' ? 11 : c == '0' ? 10 : c - '1';
            // Column cell % 3 is placed at one, two or three quarters of the width; on a 1200 px
            // wide keyboard, '5' (column 1) lands at x = 600.
            float x = keyboard.getWidth() / 4f * (cell % 3 + 1);
            // Row cell / 3 is placed at one to four fifths of the height, less `above`; with above
            // = 1/3 on a 785 px keypad, '1' lands at 157 × 2/3 ≈ 104.7 px instead of 157.
            float y = keyboard.getHeight() / 5f * (cell / 3 + 1 - above);
            keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // Lets callbacks posted with a delay during the taps run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void setsACodeWithConfirmationThenVerifiesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberLockCustomView lock = new NumberLockCustomView(activity);
        activity.setContentView(lock);
        shadowOf(Looper.getMainLooper()).idle();
        keyboard = lock.keyboard;
        final List<String> calls = new ArrayList<>();
        lock.setLockListener(new NumberLockCustomView.LockListener() {
            public void onVerified() { calls.add("verified"); }
            public void onPasswordSet() { calls.add("set"); }
            public void onWrongPassword() { calls.add("wrong"); }
            public void onPasswordMismatch() { calls.add("mismatch"); }
        });

        // After the mismatching 5678, the first entry 1234 is kept, so the third entry confirms it
        // and the code is saved.
        lock.state = 0;
        type("1234");
        assertEquals(activity.getString(R.string.please_input_pwd_again), lock.infoText.getText().toString());
        type("5678");
        assertEquals("", AppPreferences.getLockscreenNumber(activity));
        type("1234");
        assertEquals("1234", AppPreferences.getLockscreenNumber(activity));
        // Saving a number code also sets gesture type "2".
        assertEquals("2", AppPreferences.getGestureType(activity));

        // Empties the typed input so the verify round starts from nothing.
        lock.clearInput();
        lock.state = 1;
        type("1243");
        // The leading 'x' presses delete before the correct code is typed.
        type("x1234");
        // Each listener call is recorded once and in order: the setting round gives mismatch then
        // set, and the verify round gives wrong then verified.
        assertEquals(Arrays.asList("mismatch", "set", "wrong", "verified"), calls);

        // a second setting round starts from its own first entry
        lock.state = 0;
        type("9070");
        type("9070");
        // Had this round kept 1234 as its first entry, both 9070 entries would mismatch and the
        // saved code would still be 1234.
        assertEquals("9070", AppPreferences.getLockscreenNumber(activity));
    }

    /** The same phone at a lower density (a 411 x 785 px keypad): cells are under 220 px, yet a tap a third of a cell above a key's centre gives that key. */
    @Test
    @Config(qualifiers = "w411dp-h914dp-mdpi")
    public void aSmallKeypadReportsTheKeyTapped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumberLockCustomView lock = new NumberLockCustomView(activity);
        activity.setContentView(lock);
        shadowOf(Looper.getMainLooper()).idle();
        keyboard = lock.keyboard;
        final List<Integer> keys = new ArrayList<>();
        // Listens to the keyboard directly, recording digits as themselves and delete as -1.
        keyboard.setKeyListener(new NumericKeyboard.KeyListener() {
            public void onNumber(int number) { keys.add(number); }
            public void onDelete() { keys.add(-1); }
        });
        // A third of a cell above centre: on 785 / 5 = 157 px rows, that is about 52 px up.
        above = 1 / 3f;
        // All ten digits and delete are tapped; 0 is the bottom middle cell and delete the bottom
        // right.
        type("1234567890x");
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 0, -1), keys);
    }
}
