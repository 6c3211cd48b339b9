// Stand-in for the Vitamio SDK (MediaPlayer), written for this project; not the maker's code.
package io.vov.vitamio;

import android.widget.MediaController.MediaPlayerControl;

/** Hands on to the android.media.MediaPlayer that plays a VideoView's video. */
public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;
    public static final int MEDIA_ERROR_UNKNOWN = android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN;

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player;
    private final MediaPlayerControl view;

    /** player: Android's player; view: the video view it plays in, which start goes through. */
    public MediaPlayer(android.media.MediaPlayer player, MediaPlayerControl view) {
        this.player = player;
        this.view = view;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /**
     * Vitamio's player starts itself; this goes through the view instead, so Android's VideoView
     * also records that it is playing.
     */
    public void start() {
        view.start();
    }
}
