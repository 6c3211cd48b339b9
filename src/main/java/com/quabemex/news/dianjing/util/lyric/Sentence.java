/*
 * Holds one lyric line whose content and fromTime are fixed, while toTime stays open to code in
 * the same package; the duration is always derived from the two times.
 */
package com.quabemex.news.dianjing.util.lyric;

/**
 * 一句歌词及其起止时间（毫秒）
 */
public class Sentence {

    private final String content;
    private final long fromTime;
    long toTime;

    Sentence(String content, long fromTime) {
        this.content = content;
        this.fromTime = fromTime;
        // The line starts with a zero duration: fromTime 5000 gives getDuration 0 until toTime is
        // moved, say to 8200, which then gives 3200.
        this.toTime = fromTime;
    }

    public String getContent() {
        return content;
    }

    public long getFromTime() {
        return fromTime;
    }

    /**
     * 持续时间：到下一句开始为止
     */
    public long getDuration() {
        return toTime - fromTime;
    }
}
