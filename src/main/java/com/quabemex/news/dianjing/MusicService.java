/*
 * Plays streamed tracks from AppContext.musicList through one static MediaPlayer and reports every
 * change by broadcast, never by direct calls into the UI. MusicReceiver turns start, toggle, stop,
 * previous and next broadcasts into calls. ACTION_START sets currentMusic, then startPlayback
 * resets the player and calls prepareAsync, onPrepared starts playback, and onCompletion goes
 * through handleTrackEnd to playNext. Audio focus changes, phone calls and headset plugging all
 * end in togglePlayPause. Static fields (player, currentMusic, currentIndex, cover, musicModel,
 * prepared, appContext) and AppConfig.STATE carry the state that other code reads. A background
 * thread polls the player every 200 ms to drive progress broadcasts.
 */
package com.quabemex.news.dianjing;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quabemex.news.dianjing.bean.MusicBean;
import com.quabemex.news.dianjing.bean.MusicModel;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.IOException;

/**
 * The service is its own listener for audio focus and for all four MediaPlayer callbacks.
 * resetPlayer attaches the MediaPlayer listeners again after each reset.
 */
public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * The filter in onCreate registers ACTION_START, ACTION_TOGGLE_PLAY, ACTION_STOP,
     * ACTION_PREVIOUS and ACTION_NEXT. ACTION_REPLAY and ACTION_POSITION_CHANGE are only sent from
     * here.
     */
    public static final String ACTION_TOGGLE_PLAY = "com.news.dianjing.music.ispaly";
    public static final String ACTION_REPLAY = "com.news.dianjing.music.replay";

    public static final String ACTION_STOP = "com.news.dianjing.music.stop";
    public static final String ACTION_PREVIOUS = "com.news.dianjing.music.up";
    public static final String ACTION_NEXT = "com.news.dianjing.music.down";
    public static final String ACTION_POSITION_CHANGE = "com.news.dianjing.music.current_position_change";

    /**
     * Static so that static helpers such as isPlayerPlaying and refreshPlaybackInfo can read it.
     * onDestroy releases it and sets it to null, and resetPlayer creates a new one when it is
     * null.
     */
    public static MediaPlayer player;
    /**
     * Set from the "PageNewsBean" extra of ACTION_START and by playPrevious and playNext. While
     * the player is playing, getCurrentTitle and getCurrentSummary also overwrite it from
     * AppContext.musicList at currentIndex.
     */
    public static MusicBean currentMusic;

    /**
     * loadCover with flag 1 replaces it, passing the old bitmap to CommonUtil.recycleBitmap first.
     * Any other flag fills it only when it is still null.
     */
    public static Bitmap cover;
    public static ImageLoader imageLoader;
    private static final String TAG = "MusicService";
    private static final int STATE_PLAYING = 100010;
    public static final int STATE_STOPPED = 100011;
    /**
     * Assigned in onCreate. sendTitleChange, showStopTime, refreshPlaybackInfo and loadCover's
     * callbacks broadcast through it, so they need the service to have been created.
     */
    private static Context appContext;

    /**
     * False from startPlayback until onPrepared. onCompletion ignores a track that is not
     * prepared, and togglePlayPause resets it.
     */
    private static boolean prepared = false;
    /**
     * Used only for the one-second delayed notifyReady in onPrepared.
     */
    private static Handler mainHandler = new Handler();

    private MusicReceiver receiver;
    private HeadsetReceiver headsetReceiver;
    private PhoneCallListener phoneCallListener;
    public static MusicModel musicModel;

    /**
     * Set only when a transient focus loss paused playback. The next AUDIOFOCUS_GAIN clears it and
     * resumes.
     */
    private boolean focusLost;
    /**
     * Created on first use and reused for every later progress broadcast. bufferIntent below works
     * the same way.
     */
    private Intent changeIntent;
    public static final String ACTION_START = "com.news.dianjing.music.start";
    public static String DEFAULT_MUSIC_NAME = "未知音乐";
    public static String DEFAULT_SINGER = "未知歌手";
    /**
     * While true, neither the progress thread nor onBufferingUpdate sends its broadcast. Nothing
     * in this class assigns it.
     */
    public static boolean progressPaused = false;
    private Intent bufferIntent;
    private ProgressThread progressThread;
    /**
     * 当前切换的歌曲位置
     */
    public static int currentIndex = 0;
    private AudioManager audioManager;
    private String title;
    /**
     * Cleared for 1500 ms after a handled completion, so a second onCompletion inside that window
     * is ignored.
     */
    boolean completionAllowed = true;
    /**
     * Records that a call paused playback, so only that pause is resumed when the call ends.
     */
    private boolean pausedByCall = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the static broadcast helpers depend on it.
        appContext = this;
        // 初始化MediaPlayer
        player = new MediaPlayer();
        receiver = new MusicReceiver();//注册接收
        // Phone Call Listener
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneCallListener = new PhoneCallListener();
        // PhoneCallListener gets every call-state change from here until onDestroy passes
        // LISTEN_NONE.
        telManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        /**
         * 注册广播接收者
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START);
        filter.addAction(ACTION_TOGGLE_PLAY);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_PREVIOUS);
        filter.addAction(ACTION_NEXT);
        // From Android 13, a receiver registered at runtime for non-system broadcasts must declare
        // whether it is exported. RECEIVER_NOT_EXPORTED limits these actions to broadcasts from
        // this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        headsetReceiver = new HeadsetReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // HEADSET_PLUG is a system broadcast, so it is registered without an export flag on every
        // version.
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        registerReceiver(headsetReceiver, intentFilter);
        // Only a holder: startProgressThread starts the thread returned by its getNext, never this
        // object.
        progressThread = new ProgressThread();
        imageLoader = ImageLoader.getInstance();
        musicModel = new MusicModel();
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Lets go of what onCreate set up: both receivers, the call listener and the player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        unregisterReceiver(headsetReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        player.release();
        player = null;
    }

    /**
     * 播放音乐前准备
     */
    public void startPlayback() {
        // When NetworkUtil reports "无", the UI is put into the stopped state and no track is
        // loaded.
        if (NetworkUtil.getNetworkType(appContext).equals("无")) {
            CommonUtil.showToast(AppContext.instance, "请检查网络后播放!");
            showPlayIcon();
            AppConfig.STATE = STATE_STOPPED;
            stopPlayback();
        } else {
            if (currentMusic != null) {
                refreshPlaybackInfo();
                try {
                    // prepared is cleared before the reset, so a toggle or completion that arrives
                    // while buffering treats the track as not ready.
                    prepared = false;
                    resetPlayer();
                    // Broadcasts the new currentIndex as "musicPos" before loading starts.
                    Intent currentPos = new Intent();
                    currentPos.setAction(ACTION_POSITION_CHANGE);
                    currentPos.putExtra("musicPos", currentIndex);
                    sendBroadcast(currentPos);
                    // STATE reads as playing from here on, even while the track is still
                    // buffering.
                    AppConfig.STATE = STATE_PLAYING;
                    player.setDataSource(currentMusic.getMusicurl());
                    CommonUtil.showToast(AppContext.instance, "缓冲中...");
                    showPauseIcon();
                    startProgressThread();
                    sendTitleChange();
                    loadCover(currentMusic, 1);
                    // prepareAsync returns at once and onPrepared starts playback. The controls
                    // disabled on the next line stay disabled until onPrepared enables them.
                    player.prepareAsync();
                    setControlsEnabled(false);
                    audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    System.out.println("IllegalArgumentException");
                } catch (SecurityException e) {
                    e.printStackTrace();
                    System.out.println("SecurityException");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    System.out.println("IllegalStateException");
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("IOException");
                }

            }
        }
    }

    /**
     * Sends textchange with flag 1. It goes through appContext, so static code can call it.
     */
    private static void sendTitleChange() {
        Intent textChang = new Intent();
        textChang.setAction("com.news.dianjing.music.textchange");
        textChang.putExtra("flag", 1);
        appContext.sendBroadcast(textChang);
    }

    public void resetPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        // Stops and resets the shared player, then registers this service as its completion,
        // prepared, error and buffering listener.
        player.stop();
        player.reset();
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    /**
     * Loads the bean's picture URL asynchronously through the shared ImageLoader, and does nothing
     * for a null bean or an empty URL. With flag 1 (as startPlayback passes), the result becomes
     * cover. With any other flag it becomes musicModel's background.
     */
    public static void loadCover(MusicBean bean, final int flag) {
        if (bean != null && !TextUtils.isEmpty(bean.getPicurl())) {
            imageLoader.loadImage(bean.getPicurl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // On failure, whatever the flag, the bundled default drawable becomes
                    // musicModel's background and cover is left unchanged.
                    musicModel.setBg(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_defaultic));
                    Intent textChang = new Intent();
                    textChang.setAction("com.news.dianjing.music.textchange");
                    textChang.putExtra("flag", 5);
                    appContext.sendBroadcast(textChang);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (flag == 1) {
                        // The previous cover goes to CommonUtil.recycleBitmap before it is
                        // replaced, so other holders of the old bitmap should not draw it
                        // afterwards.
                        if (cover != null) {
                            CommonUtil.recycleBitmap(cover);
                        }
                        cover = bitmap;
                        Intent textChang = new Intent();
                        textChang.setAction("com.news.dianjing.music.textchange");
                        textChang.putExtra("flag", 5);
                        textChang.putExtra("sBitmap", "yes");
                        appContext.sendBroadcast(textChang);
                    } else {
                        if (musicModel != null && musicModel.getBg() != null) {
                            CommonUtil.recycleBitmap(musicModel.getBg());
                        }
                        musicModel.setBg(bitmap);
                        Intent textChang = new Intent();
                        textChang.setAction("com.news.dianjing.music.textchange");
                        textChang.putExtra("flag", 5);
                        appContext.sendBroadcast(textChang);
                        // Fills cover only when none is set, so the same bitmap can then serve as
                        // both cover and background.
                        if (cover == null) {
                            cover = bitmap;
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Three paths. A placeholder track (title and singer both equal the default names) is stopped,
     * and a toast tells why. With no network, a toast is shown and the player, if present, is
     * paused and stopped. Otherwise a playing player is paused and a paused one is resumed.
     */
    public void togglePlayPause() {
        if (musicModel != null && musicModel.getMusicName() != null && musicModel.getSinger() != null &&
                musicModel.getMusicName().equals(DEFAULT_MUSIC_NAME)&& musicModel.getSinger().equals(DEFAULT_SINGER)){
            showPlayIcon();
            AppConfig.STATE = STATE_STOPPED;
            stopPlayback();
            if (NetworkUtil.getNetworkType(appContext).equals("无")) {
                CommonUtil.showToast(AppContext.instance, "网络异常!");
                if (player != null) {
                    player.pause();
                    AppConfig.STATE = STATE_STOPPED;
                    showPlayIcon();
                    stopDisk();
                    stopPlayback();
                }
            }else {
                CommonUtil.showToast(AppContext.instance, "请到音乐列表选中歌曲后播放!");
            }

        } else if (NetworkUtil.getNetworkType(appContext).equals("无")) {
            CommonUtil.showToast(AppContext.instance, "网络异常!");
            if (player != null) {
                player.pause();
                AppConfig.STATE = STATE_STOPPED;
                showPlayIcon();
                stopDisk();
                stopPlayback();
            }
        } else {

            if (player != null && player.isPlaying()) {
                player.pause();
                AppConfig.STATE = STATE_STOPPED;
                showPlayIcon();
                stopDisk();
                stopPlayback();
            } else if (player != null) {
                // Resumes without preparing again, and re-sends the duration, ready, replay and
                // controls-enabled broadcasts that onPrepared sends.
                player.start();
                showPauseIcon();
                startDisk();
                showStopTime(CommonUtil.formatTime(player.getDuration()));
                notifyReady();
                Intent replay = new Intent();
                replay.setAction(ACTION_REPLAY);
                sendBroadcast(replay);
                AppConfig.STATE = STATE_PLAYING;
                setControlsEnabled(true);
                audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
            // Runs after either branch above. If the current track never finished preparing, the
            // player is reset and the UI stopped, so toggling during buffering drops the load.
            if (!isPrepared()) {
                player.reset();
                sendTitleChange();
                AppConfig.STATE = STATE_STOPPED;
                showPlayIcon();
                stopDisk();
                Intent setClick= new Intent();
                setClick.setAction("com.news.dianjing.music.textchange");
                setClick.putExtra("flag", 8);
                sendBroadcast(setClick);
                stopPlayback();
            }

        }
    }

    /**
     * startDisk and stopDisk each send one extra-free broadcast on the disk start or stop action.
     */
    public void startDisk() {
        Intent start = new Intent();
        start.setAction("com.news.dianjing.disk.start");
        sendBroadcast(start);
    }
    public void stopDisk() {
        Intent stop = new Intent();
        stop.setAction("com.news.dianjing.disk.stop");
        sendBroadcast(stop);
    }

    /**
     * These helpers each send one textchange broadcast and differ only in the "flag" extra (6, 7,
     * 3 and 9 here), which receivers use to tell them apart.
     */
    public void showPlayIcon() {
        Intent playIcon = new Intent();
        playIcon.setAction("com.news.dianjing.music.textchange");
        playIcon.putExtra("flag", 6);
        sendBroadcast(playIcon);
    }

    public void showPauseIcon() {
        Intent pauseIcon = new Intent();
        pauseIcon.setAction("com.news.dianjing.music.textchange");
        pauseIcon.putExtra("flag", 7);
        sendBroadcast(pauseIcon);
    }

    public void notifyReady(){
        Intent go = new Intent();
        go.setAction("com.news.dianjing.music.textchange");
        go.putExtra("flag",3);
        sendBroadcast(go);
    }

    public void initDisk(){
        Intent initIntent=new Intent();
        initIntent.setAction("com.news.dianjing.disk.init");
        sendBroadcast(initIntent);
    }

    /**
     * Flag 9 carries the enabled state in the "sbenable" extra.
     */
    public void setControlsEnabled(boolean enable) {
        Intent enableIntent = new Intent();
        enableIntent.setAction("com.news.dianjing.music.textchange");
        enableIntent.putExtra("flag", 9);
        enableIntent.putExtra("sbenable", enable);
        sendBroadcast(enableIntent);
    }

    /**
     * 显示总时间
     */
    public static void showStopTime(String text) {
        // The text travels in "stopTime" with flag 2. The method is static, so it broadcasts
        // through appContext.
        Intent textChang = new Intent();
        textChang.setAction("com.news.dianjing.music.textchange");
        textChang.putExtra("flag", 2);
        textChang.putExtra("stopTime", text);
        appContext.sendBroadcast(textChang);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The track cannot play, so the UI goes back to the stopped state. Returning true marks the
        // error as handled, so MediaPlayer does not go on to call onCompletion for it.
        stopPlayback();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Acts only while the shared player exists, so a callback that arrives after onDestroy
        // nulls it does nothing.
        if (player != null) {
            // prepared is set before the broadcasts below, so anything that reacts to them sees
            // isPrepared as true.
            prepared = true;
            mp.start();
            setControlsEnabled(true);
            showStopTime(CommonUtil.formatTime(player.getDuration()));
            AppConfig.STATE = STATE_PLAYING;
            Intent replay = new Intent();
            replay.setAction(ACTION_REPLAY);
            sendBroadcast(replay);
            startDisk();
            // Calling this again is harmless, because startProgressThread lets only one thread
            // run.
            startProgressThread();
            if (player.isPlaying()) {
                showPauseIcon();
            } else {
                showPlayIcon();
            }
            // The flag 3 broadcast is posted through mainHandler and sent one second later.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyReady();
                }
            }, 1000);

        }
    }

    public static boolean isPrepared(){
        return prepared;
    }

    /**
     * 更新缓冲
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // Forwards the buffered percentage only while playing and not paused by progressPaused.
        // For example, percent 45 goes out as secondProgress=45.
        if (!progressPaused && player != null && player.isPlaying()) {
            if (bufferIntent == null) {
                bufferIntent = new Intent();
                bufferIntent.setAction("com.news.dianjing.music.second.change");
            }
            bufferIntent.putExtra("secondProgress", percent);
            sendBroadcast(bufferIntent);
        }
    }

    // 收到进度消息时发送进度变化广播
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 291 is the only message the progress thread posts. The player is checked again here
            // because it may have stopped between the post and its handling.
            if (msg.what == 291) {
                if (player != null && player != null && player.isPlaying()) {
                    if (changeIntent == null) {
                        changeIntent = new Intent();
                        changeIntent.setAction("com.news.dianjing.music.change");
                    }
                    sendBroadcast(changeIntent);
                }
            }
        }
    };

    /**
     * 开启更新进度条线程
     */
    public void startProgressThread() {
        // getNext always returns the same instance after the first call. Starting a thread that
        // has already started throws IllegalThreadStateException, which is caught here, so
        // repeated calls leave one progress thread running.
        try {
            progressThread.getNext().start();
        } catch (Exception e) {
            LogUtil.info(TAG, "更新线程已经开启");
        }
    }

    /**
     * An inner class, so run() can reach the service's progressHandler.
     */
    class ProgressThread extends Thread {
        private ProgressThread next;

        public ProgressThread getNext() {
            if (next == null) {
                next = new ProgressThread();
            }
            return next;
        }

        @Override
        public void run() {
            super.run();
            // The loop has no exit. Every 200 ms it posts message 291 while the player is playing
            // and progressPaused is false.
            while (true) {
                try {
                    if (player != null && player.isPlaying() && !progressPaused) {
                        progressHandler.sendEmptyMessage(291);
                    }
                    sleepFor(200);
                } catch (Exception e) {

                }
            }
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {

        if (player != null) {
            try {
                // A completion is handled only when none was handled in the last 1500 ms and the
                // track had been prepared.
                if (completionAllowed) {
                    if (prepared) {
                        completionAllowed = false;
                        handleTrackEnd();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                completionAllowed = true;
                            }
                        }, 1500);
                    }
                }
            } catch (Exception e) {
                stopPlayback();
            }
        }
    }

    /**
     * Puts the UI into the stopped state, then calls playNext. playNext advances currentIndex,
     * wrapping to 0 after the last track, and calls startPlayback, which sets STATE back to
     * playing.
     */
    public void handleTrackEnd() {
        LogUtil.info("音乐结束", "over");
        showPlayIcon();
        sendTitleChange();
        stopDisk();
        AppConfig.STATE = STATE_STOPPED;
        stopPlayback();
        playNext();
    }

    /**
     * Leaves the player itself alone. It broadcasts ACTION_STOP, which MusicReceiver handles by
     * setting STATE, showing the play icon and stopping the disk, and then disables the controls.
     */
    public void stopPlayback() {
        Intent stop = new Intent();
        stop.setAction(ACTION_STOP);
        sendBroadcast(stop);
        AppConfig.STATE = STATE_STOPPED;
        setControlsEnabled(false);

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pauses and resumes are both done by broadcasting ACTION_TOGGLE_PLAY, which MusicReceiver
        // turns into togglePlayPause.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LogUtil.info("音频focus------AUDIOFOCUS_GAIN");
                // Resumes only after a transient loss. A permanent loss never sets focusLost, so
                // regaining focus after it does not restart playback. The volume is restored in
                // case an earlier duck lowered it, also when playback went on through the duck.
                if (player != null && !player.isPlaying() && focusLost) {
                    player.setVolume(1.0f, 1.0f);
                    focusLost = false;
                    Intent action = new Intent(ACTION_TOGGLE_PLAY);
                    sendBroadcast(action);
                }
                if (player != null && player.isPlaying()) player.setVolume(1.0f, 1.0f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                LogUtil.info("音频focus------AUDIOFOCUS_LOSS");
                if (player != null && player.isPlaying()) {
                    Intent action = new Intent(ACTION_TOGGLE_PLAY);
                    sendBroadcast(action);
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LogUtil.info("音频focus------AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Ducking drops the volume to 10 percent. It is restored on the next
                // AUDIOFOCUS_GAIN.
                if (player.isPlaying()) player.setVolume(0.1f, 0.1f);
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LogUtil.info("音频focus------AUDIOFOCUS_LOSS_TRANSIENT");
                if (player != null && player.isPlaying()) {
                    focusLost = true;
                    Intent action = new Intent(ACTION_TOGGLE_PLAY);
                    sendBroadcast(action);
                }
                break;
        }
    }

    /**
     * Unlike isPlayerPlaying, this first sends refreshPlaybackInfo's broadcasts, then answers.
     */
    public static boolean isPlayingNow() {
        refreshPlaybackInfo();
        return (player != null && player.isPlaying());
    }

    public static void refreshPlaybackInfo() {
        Intent textChang = new Intent();
        textChang.setAction("com.news.dianjing.music.textchange");
        textChang.putExtra("flag", 4);
        appContext.sendBroadcast(textChang);
        try {
            // If the formatted duration is longer than five characters (five fits a form like
            // 03:25), "00:00" is shown instead.
            if(player!=null&& CommonUtil.formatTime(player.getDuration()).length()>5){
                showStopTime("00:00");
            }
            else if(player!=null){
                showStopTime(CommonUtil.formatTime(player.getDuration()));
            }
        } catch (NullPointerException ignored) {
        }
        // && binds tighter than ||, so this reads: both defaults non-null and the title is the
        // default, or the summary is the default singer. Either case sends the flag 1 title
        // broadcast.
        if (DEFAULT_MUSIC_NAME!=null&&DEFAULT_SINGER!=null&&getCurrentTitle().equals(DEFAULT_MUSIC_NAME)||getCurrentSummary().equals(DEFAULT_SINGER)) {
            sendTitleChange();
        }
    }

    /**
     * While the player is playing, currentMusic is reloaded from AppContext.musicList at
     * currentIndex, so the index must be valid for that list. Without a track or a title, the
     * method returns DEFAULT_MUSIC_NAME.
     */
    public static String getCurrentTitle() {
        if (player != null && player.isPlaying()) {
            currentMusic = AppContext.musicList.get(currentIndex);
        }
        if (currentMusic != null && currentMusic.getTitle() != null) {
            return currentMusic.getTitle();
        } else {
            return DEFAULT_MUSIC_NAME;
        }
    }

    /**
     * Same lookup as getCurrentTitle, but for the summary, falling back to DEFAULT_SINGER.
     */
    public static String getCurrentSummary() {
        if (player != null && player.isPlaying()) {
            currentMusic = AppContext.musicList.get(currentIndex);
        }
        if (currentMusic != null && currentMusic.getSummary() != null) {
            return currentMusic.getSummary();
        } else {
            return DEFAULT_SINGER;
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread. If the "PageNewsBean"
     * extra is missing from ACTION_START, currentMusic becomes null, and startPlayback then only
     * does its network check.
     */
    public class MusicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.info("次数", "MusicReceiver" + intent.getAction());
            if (intent.getAction().equals(ACTION_START)) {
                currentMusic = intent.getParcelableExtra("PageNewsBean");
                LogUtil.info("次数", "广播开始");
                startPlayback();
            } else if (intent.getAction().equals(ACTION_TOGGLE_PLAY)) {
                togglePlayPause();
            } else if (intent.getAction().equals(ACTION_STOP)) {
                AppConfig.STATE = STATE_STOPPED;
                showPlayIcon();
                stopDisk();
            } else if (intent.getAction().equals(ACTION_PREVIOUS)) {
                playPrevious();
            } else if (intent.getAction().equals(ACTION_NEXT)) {
                playNext();
            }
        }
    }

    /**
     * Wraps around: with 5 tracks, index 0 goes to 4, and every other index steps back by one. A
     * null or empty list shows a toast instead.
     */
    public void playPrevious() {
        if (NetworkUtil.getNetworkType(this).equals("无")) {
            CommonUtil.showToast(AppContext.instance, "请检查网络后播放!");
        } else {
            if (currentIndex == 0 && AppContext.musicList != null && AppContext.musicList.size() != 0) {
                currentIndex = AppContext.musicList.size() - 1;
                currentMusic = AppContext.musicList.get(currentIndex);
                // initDisk, stopDisk and the initlrc broadcast reset the UI before startPlayback
                // loads the new track.
                initDisk();
                stopDisk();
                Intent initlrc = new Intent();
                initlrc.setAction("com.news.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);
                startPlayback();
            } else if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                currentIndex = currentIndex - 1;
                currentMusic = AppContext.musicList.get(currentIndex);
                initDisk();
                stopDisk();
                Intent initlrc = new Intent();
                initlrc.setAction("com.news.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);
                startPlayback();
            } else {
                CommonUtil.showToast(AppContext.instance, "暂无上一曲");
            }
        }
    }

    /**
     * Wraps the other way: with 5 tracks, index 4 goes to 0 and indices 0 to 3 step forward. With
     * an empty list neither branch matches (0 is neither below nor equal to -1), so the toast
     * shows.
     */
    public void playNext() {
        if (NetworkUtil.getNetworkType(this).equals("无")) {
            CommonUtil.showToast(AppContext.instance, "请检查网络后播放!");
        } else {
            if (AppContext.musicList != null && currentIndex < AppContext.musicList.size() - 1) {
                currentIndex = currentIndex + 1;
                currentMusic = AppContext.musicList.get(currentIndex);
                initDisk();
                stopDisk();
                Intent initlrc = new Intent();
                initlrc.setAction("com.news.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);
                startPlayback();

            } else if (AppContext.musicList != null && currentIndex == AppContext.musicList.size() - 1) {
                currentIndex = 0;
                currentMusic = AppContext.musicList.get(currentIndex);
                initDisk();
                stopDisk();
                Intent initlrc = new Intent();
                initlrc.setAction("com.news.dianjing.music.initlrc");
                appContext.sendBroadcast(initlrc);
                startPlayback();
            } else {
                CommonUtil.showToast(AppContext.instance, "暂无下一曲!");
            }
        }
    }

    public static boolean isPlayerPlaying() {
        return (player != null && player.isPlaying());
    }

    /**
     * // 电话监听器
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogUtil.info("Music",
                    "PhoneState------state==" + state
                            + "---phoneState==" + pausedByCall
                            + "---mPlayer==" + player);
            if (player != null)
                LogUtil.info("Music",
                        "PhoneState-----mPlayer.isPlaying=="
                                + player.isPlaying());
            // Ringing or off-hook pauses through togglePlayPause only if playing, and records that
            // in pausedByCall. Idle calls togglePlayPause to resume only when that flag is set,
            // then clears it.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    if (pausedByCall) {
                        togglePlayPause();// 恢复播放
                    }
                    pausedByCall = false;
                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (player != null && player.isPlaying()) {
                        togglePlayPause();
                        pausedByCall = true;
                    }
                    break;
            }
        }
    }

    /**
     * An interrupt prints the trace and returns early, so the progress loop carries on with its
     * next pass.
     */
    public void sleepFor(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * //监听耳机的状态
     */
    // 拔出和插入耳机广播接收者
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A plug-in (state 1) and an unplug both pause playback if it is running, and neither
            // resumes it. A missing "state" extra defaults to 0 and counts as an unplug.
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                // 判断耳机的状态 插入 = 1, 拔出 = 0;
                if (intent.getIntExtra("state", 0) == 1) {// 插入
                    LogUtil.info("MusicService", "插入");
                    if (player != null && player.isPlaying()) {
                        togglePlayPause();
                    }
                } else {// 拔出
                    LogUtil.info("MusicService", "拔出");
                    if (player != null && player.isPlaying()) {
                        togglePlayPause();
                    }
                }
            }
        }
    }
}
