/*
 * Shared keys and codes for messages between the main screen and a service: two direction keys,
 * play/pause/stop commands and status codes.
 */
package com.quabemex.news.dianjing.bean;

public class IntentParam {
    /**
     * 主界面通知服务
     */
    public static final String TO_SERVICE = "toService";
    /**
     * 服务通知主界面
     */
    public static final String TO_ACTIVITY = "toActivity";
    /**
     * 播放
     */
    public final static int CMD_PLAY = 0;
    /**
     * 暂停
     */
    public final static int CMD_PAUSE = 1;
    /**
     * 停止播放
     */
    public final static int CMD_STOP = 2;

    /**
     * Status codes reuse the numbers 0 to 2 of the commands, so the surrounding context must tell
     * which kind a value is.
     */
    public final static int STATUS_PLAYING = 0;
    public final static int STATUS_PAUSED = 1;
    public final static int STATUS_STOPPED = 2;
}
