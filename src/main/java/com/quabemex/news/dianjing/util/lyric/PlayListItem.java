/*
 * An immutable value: the constructor sets every field once, and getDuration is the only reader,
 * so the shown code never reads name, location or isFile back.
 */
package com.quabemex.news.dianjing.util.lyric;

/**
 * 播放项：名称、地址、时长（毫秒，未知为 0）、是否本地文件
 */
public class PlayListItem {

    private final String name;
    private final String location;
    private final long duration;
    private final boolean isFile;

    public PlayListItem(String name, String location, long duration, boolean isFile) {
        this.name = name;
        this.location = location;
        this.duration = duration;
        this.isFile = isFile;
    }

    public long getDuration() {
        return duration;
    }
}
