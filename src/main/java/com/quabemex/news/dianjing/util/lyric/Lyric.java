/*
 * Reads a lyric file line by line and turns each leading time tag into a Sentence with that start
 * time. All sentences are then sorted by time, and each gets an end time equal to the next
 * sentence's start. getSentenceIndex maps a playback position to the sentence being sung.
 */
package com.quabemex.news.dianjing.util.lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 UTF-8 的 .lrc 文件：每行可带一个或多个 [mm:ss.xx] 时间标签。
 * 读不到文件时 list 为空。
 */
public class Lyric {

    /**
     * Minutes and seconds are required; the fraction after a dot or colon is optional and has one
     * to three digits.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d{1,3}))?\\]");

    /** 按开始时间排序的句子 */
    public List<Sentence> list = new ArrayList<Sentence>();

    public Lyric(File file, PlayListItem item) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                List<Long> times = new ArrayList<Long>();
                Matcher m = TIME_TAG.matcher(line);
                int end = 0;
                // Tags count only while they follow one another from the start of the line. A tag
                // after text ends the scan, and a line with no leading tag adds nothing.
                while (m.find() && m.start() == end) {
                    long millis = (Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000;
                    if (m.group(3) != null) {
                        // The fraction is padded to three digits and read as milliseconds:
                        // [01:02.45] gives (60 + 2) * 1000 + 450 = 62450, and .5 gives 500.
                        millis += Long.parseLong((m.group(3) + "00").substring(0, 3));
                    }
                    times.add(millis);
                    end = m.end();
                }
                String content = line.substring(end).trim();
                for (Long time : times) {
                    // A line with several tags adds the same text once for each tag.
                    list.add(new Sentence(content, time));
                }
            }
        } catch (IOException e) {
            // A read error partway through drops every sentence already parsed, so the list is
            // either complete or empty.
            list.clear();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Collections.sort is stable, so sentences with the same start time keep their file order.
        Collections.sort(list, new Comparator<Sentence>() {
            @Override
            public int compare(Sentence a, Sentence b) {
                return Long.compare(a.getFromTime(), b.getFromTime());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            Sentence s = list.get(i);
            // 末句持续到曲目结束（时长未知时为 0）
            s.toTime = i + 1 < list.size() ? list.get(i + 1).getFromTime()
                    : Math.max(s.getFromTime(), item.getDuration());
        }
    }

    /**
     * 返回 millis 时正在唱的句子下标：开始时间不晚于 millis 的最后一句；第一句之前或无歌词时为 -1
     */
    public int getSentenceIndex(long millis) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getFromTime() <= millis) {
                index = i;
            } else {
                // Stopping at the first later sentence relies on the sorted order. Position 62450
                // with starts 0, 60000 and 62450 gives index 2.
                break;
            }
        }
        return index;
    }
}
