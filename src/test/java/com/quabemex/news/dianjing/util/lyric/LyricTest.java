/*
 * Writes a small .lrc file and parses it with Lyric. It checks line order, start times in
 * milliseconds, durations against the 20000 ms track length, and the index getSentenceIndex
 * returns for several times; a LyricView then draws the lines.
 */
package com.quabemex.news.dianjing.util.lyric;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.quabemex.news.dianjing.AppTest;
import com.quabemex.news.dianjing.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/** An .lrc file as LyricFragment saves it: lines, their times, and the line sung at a playback time. */
public class LyricTest extends AppTest {

    @Test
    public void parsesTimedLinesInTimeOrderAndFindsTheLineSungAtATime() throws Exception {
        File file = File.createTempFile("song", ".lrc");
        // Fractions are read as decimal seconds: .20 is 200 ms, .5 is 500 ms and .123 is 123 ms.
        Files.write(file.toPath(), ("[ti:晨光]\n[ar:点睛乐队]\n"
                + "[00:03.00][00:10.5]副歌\n[00:01.20]第一句\nno time here\n[00:05.123]第二句\n").getBytes(StandardCharsets.UTF_8));
        Lyric lyric = new Lyric(file, new PlayListItem("晨光", file.getPath(), 20000, true));

        // tags and untimed lines are dropped, a line with two times is sung twice
        assertEquals(4, lyric.list.size());
        String[] lines = {"第一句", "副歌", "第二句", "副歌"};
        long[] times = {1200, 3000, 5123, 10500};
        for (int i = 0; i < 4; i++) {
            assertEquals(lines[i], lyric.list.get(i).getContent());
            assertEquals(times[i], lyric.list.get(i).getFromTime());
        }
        assertEquals(1800, lyric.list.get(0).getDuration()); // until the next line
        // The last line runs from 10500 ms to the 20000 ms length given in PlayListItem, which is
        // 9500.
        assertEquals(9500, lyric.list.get(3).getDuration()); // the last line lasts to the end of the track

        // Before the first line's 1200 ms no line is sung, which gives -1; a time past every line
        // gives the last index.
        assertEquals(-1, lyric.getSentenceIndex(1199));
        assertEquals(0, lyric.getSentenceIndex(1200));
        // 5122 is 1 ms before 第二句 starts, so the 副歌 at 3000 is still being sung.
        assertEquals(1, lyric.getSentenceIndex(5122));
        assertEquals(3, lyric.getSentenceIndex(60000));

        // the line sung is drawn at the current line's size
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.setSentences(lyric.list);
        view.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(view.getResources().getDimensionPixelOffset(R.dimen.lyric_current_size), view.getCurrentPaint().getTextSize(), 0);
    }
}
