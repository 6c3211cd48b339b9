// Stand-in for the Vitamio SDK (VideoView), written for this project; not the maker's code.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

/**
 * Android's own VideoView, which prepares and plays the video; the Vitamio listeners are handed
 * on to it, each given a MediaPlayer over Android's player.
 */
public class VideoView extends android.widget.VideoView {

    /** Layout value that fills the area the parent gives (the callers size that area to the video). */
    private static final int LAYOUT_FILL = 4;

    private int videoLayout = -1;
    private int bufferPercent;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    public VideoView(Context context) {
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Android's VideoView has no buffering or seek listeners of its own, so they are put on
        // its player once it is prepared.
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                        bufferPercent = percent;
                        if (bufferingListener != null) {
                            bufferingListener.onBufferingUpdate(wrap(mp), percent);
                        }
                    }
                });
                mp.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(android.media.MediaPlayer mp) {
                        if (seekCompleteListener != null) {
                            seekCompleteListener.onSeekComplete(wrap(mp));
                        }
                    }
                });
                if (preparedListener != null) {
                    preparedListener.onPrepared(wrap(mp));
                }
            }
        });
    }

    /**
     * A new wrapper on each call, so listeners get a different MediaPlayer object every time,
     * unlike Vitamio, whose callbacks all pass its one player.
     */
    private MediaPlayer wrap(android.media.MediaPlayer mp) {
        return new MediaPlayer(mp, this);
    }

    /**
     * 4 fills the view's area; any other value keeps the video's own aspect ratio inside it.
     * aspectRatio 0 means the video's own ratio, the only one the callers use.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        // aspectRatio is never read here; Vitamio's VideoView uses a given ratio in place of the
        // video's own.
        videoLayout = layout;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoLayout == LAYOUT_FILL) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        bufferPercent = 0;
        super.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        bufferPercent = 0;
        super.stopPlayback();
    }

    /** The buffering listener put on the player replaces Android's own count, so it is kept here. */
    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener listener) {
        super.setOnCompletionListener(listener == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                listener.onCompletion(wrap(mp));
            }
        });
    }

    public void setOnErrorListener(final MediaPlayer.OnErrorListener listener) {
        super.setOnErrorListener(listener == null ? null : new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onError(wrap(mp), what, extra);
            }
        });
    }

    public void setOnInfoListener(final MediaPlayer.OnInfoListener listener) {
        super.setOnInfoListener(listener == null ? null : new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                return listener.onInfo(wrap(mp), what, extra);
            }
        });
    }
}
