/*
 * Runs the music player screen. It shows the current queue or an album passed in the intent, sends
 * start, stop, play, up and down commands to the playback side as broadcasts, and redraws itself
 * from the broadcasts and static MusicService fields that come back. onCreate binds the views and
 * registers MusicReceiver, then refreshPlayState reads the AlbumBean and musicIndex extras. From
 * those it either makes the album the queue in AppContext.musicList or holds it in pendingList as
 * a paused preview until a play or list tap commits it. Several paths swap the play button's
 * listener for a one-shot listener that commits state and then puts the activity back. On a first
 * visit without an album, it fetches the category list and then a page of the audio category over
 * HTTP to fill the queue.
 */
package com.quabemex.news.dianjing.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppConfig;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.api.ApiConstants;
import com.quabemex.news.dianjing.bean.AlbumBean;
import com.quabemex.news.dianjing.bean.Category;
import com.quabemex.news.dianjing.bean.LeftMusicJsonBean;
import com.quabemex.news.dianjing.bean.LeftNewsCategoryJsonBean;
import com.quabemex.news.dianjing.bean.MusicBean;
import com.quabemex.news.dianjing.ui.adapter.MusicListAdapter;
import com.quabemex.news.dianjing.ui.base.BaseActivity;
import com.quabemex.news.dianjing.ui.fragment.DiskFragment;
import com.quabemex.news.dianjing.ui.fragment.LyricFragment;
import com.quabemex.news.dianjing.ui.page.LeftNewsPageClient_new;
import com.quabemex.news.dianjing.util.AppPreferences;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.NetworkUtil;
import com.quabemex.news.dianjing.util.ShareManager;
import com.quabemex.news.dianjing.util.CommonUtil;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag, also used as the tag on the category request in loadCategories.
     */
    private static final String TAG = "MusicActivity";
    /**
     * Created and registered in onCreate through registerReceivers and unregistered in onDestroy,
     * so service updates reach the views only while the activity exists.
     */
    private MusicActivity.MusicReceiver receiver = null;
    private ImageButton playButton;
    private TextView titleText;
    private LinearLayout rootLayout;
    private ImageView coverImage;
    private ImageButton showListButton;
    private TextView songNameText;
    private TextView singerText;
    private TextView timeStartText;
    private TextView timeStopText;
    /**
     * diskFragment and lyricFragment come from the layout and take turns: showDiskFragment and
     * showLyricFragment each show one and hide the other in a single transaction.
     */
    private DiskFragment diskFragment;
    private LyricFragment lyricFragment;
    private ImageButton lyricButton;
    private ImageButton shareQqButton;
    private ImageButton shareWeiboButton;
    private ImageButton shareWxButton;
    private ImageButton shareWxCircleButton;
    /**
     * Inflated at most once, by showFirstRunTip on the first run; play, skip and list taps set it
     * GONE.
     */
    private ViewStub firstTipStub;
    /**
     * Holds the getIntent() value read by refreshPlayState.
     */
    private Intent intent;
    private SharedPreferences prefs;
    private ShareManager shareHelper;
    private ImageButton upButton;
    private ImageButton downButton;
    private PopupWindow popupWindow;
    private SeekBar progressBar;
    private MusicListAdapter adapter;
    private ListView listView;
    /**
     * When true, onResume attaches the adapter and opens the playlist popup after 500 ms, as long
     * as the player exists and is not playing. refreshPlayState sets it when an idle player has a
     * queue or an album becomes the queue, and onActivityResult recomputes it from the player
     * state.
     */
    private boolean popupPending = false;
    /**
     * Tracks of an album from the intent that arrived while another queue was in place. They stay
     * out of AppContext.musicList until a play tap, a list tap or a committing one-shot listener
     * moves them in and sets this back to null.
     */
    private List<MusicBean> pendingList;
    private TextView closeListText;
    private TextView popTitleText;
    private boolean autoResume = true;
    private LeftNewsCategoryJsonBean categoryJson;
    private LeftMusicJsonBean musicJson;
    private Request request;
    /**
     * True while a pending album is shown paused with skips and seeking disabled. Any play, skip,
     * list tap or committing listener clears it, and the lyric button checks it before spinning
     * the disk.
     */
    private boolean previewing = false;
    /**
     * Albums parsed from the audio category page; onMusicLoaded makes the first album's tracks the
     * queue.
     */
    private ArrayList<AlbumBean> albums = new ArrayList<AlbumBean>();
    private View popView;

    /**
     * Any message, whatever its what value, starts lyric sync; loadLyric posts one 3000 ms after
     * asking the lyric fragment to load.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lyricFragment.startSync();
        }
    };


    /**
     * Order matters here. findViews builds the popup and its list before setListeners uses them.
     * The receiver is registered before refreshPlayState broadcasts a textchange to itself.
     * setListeners runs before refreshPlayState so a one-shot play listener set there is not
     * replaced by the activity. AppConfig.musicScreenOpen stays 1 from here until onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        AppConfig.musicScreenOpen=1;
        findViews();
        registerReceivers();

        // Until a cover arrives through setbg or textchange flag 5, the background is the default
        // drawable blurred with radius 20.
        Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.ic_defaultic);
        coverImage.setImageBitmap(CommonUtil.blurBitmap(b,20));

        setListeners();
        refreshPlayState();
    }


    /**
     * Runs refreshPlayState again whenever the running activity receives a new intent, so the
     * album, index and popup decisions are made once more.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshPlayState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.info("生命周期", "音乐界面停止");
    }

    /**
     * Listens for six actions from the playback side; onReceive dispatches on the action string.
     */
    private void registerReceivers() {
        receiver = new MusicActivity.MusicReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.news.dianjing.music.completion");
        filter.addAction("com.news.dianjing.music.initlrc");
        filter.addAction("com.news.dianjing.music.setbg");
        filter.addAction("com.news.dianjing.music.change");
        filter.addAction("com.news.dianjing.music.textchange");
        filter.addAction("com.news.dianjing.music.second.change");
        registerReceiver(receiver, filter);
    }

    /**
     * Besides unregistering, a prepared player that is paused is sought back to 0, so that track
     * starts from its beginning after this screen closes. musicScreenOpen returns to 0.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppConfig.musicScreenOpen=0;
        unregisterReceiver(receiver);
        if (MusicService.player != null && !MusicService.player.isPlaying() && MusicService.isPrepared()) {
            MusicService.player.seekTo(0);
        }
        LogUtil.info("生命周期", "音乐界面销毁");
    }

    /**
     * Brings the screen in line with the service and the launching intent in stages. The player
     * state sets the icon and labels, and the AlbumBean extra goes into either the queue or
     * pendingList. Then come the adapter and the offline case, and finally the musicIndex check
     * that picks between a paused preview of the pending album and the normal cover path.
     */
    private void refreshPlayState() {
        // Progress updates resume by default; the preview branch below sets the flag back to true.
        MusicService.progressPaused = false;
        // An idle player with a non-empty queue means onResume should open the playlist popup.
        if (MusicService.player != null && !MusicService.player.isPlaying() && AppContext.musicList != null && AppContext.musicList.size() != 0) {
            popupPending = true;
        }
        // Only while the service reports playback: pause icon with tag "pause", a spinning disk,
        // and labels taken from the service.
        if (MusicService.isPlayingNow()) {
            playButton.setImageResource(R.drawable.sel_music_pause);
            playButton.setTag("pause");
            diskFragment.startRotation();
            songNameText.setText(MusicService.getCurrentTitle());
            singerText.setText(MusicService.getCurrentSummary());
        }

        // While the player is not prepared, the UI and the service are put back into the stopped
        // state, with the play icon showing and the tag set to "play". The player is gone once the
        // service has been destroyed.
        if (!MusicService.isPrepared()) {
            timeStopText.setText("00:00");
            if (MusicService.player != null) {
                MusicService.player.reset();
            }
            playButton.setImageResource(R.drawable.sel_music_play);
            playButton.setTag("play");
            // sendStopBroadcast also sets AppConfig.STATE to MusicService.STATE_STOPPED.
            sendStopBroadcast();
        }

        AlbumBean albumBean = null;
        intent = getIntent();

        if (intent != null) {
            // The AlbumBean extra is read as a Parcelable; without it the else branch below drops
            // any pendingList.
            albumBean = intent.getParcelableExtra("AlbumBean");
        }
        if (intent != null && albumBean != null) {

            // Each track's summary is overwritten with the album singer, so the labels, the list
            // and the share texts show it. This happens only when both the singer and the music
            // list are non-null.
            if (albumBean.getSinger() != null && albumBean.getMusic() != null) {
                for (MusicBean m : albumBean.getMusic()) {
                    m.setSummary(albumBean.getSinger());
                }
            }

            // On the first visit (clickCount 0) the album's first track becomes
            // MusicService.currentMusic and clickCount becomes 1. That also stops showFirstRunTip
            // from loading categories for this launch.
            if (AppConfig.clickCount == 0 && albumBean != null && albumBean.getMusic() != null && albumBean.getMusic().size() != 0) {
                MusicService.currentMusic = albumBean.getMusic().get(0);
                AppConfig.clickCount = 1;

            }

            // The album becomes the queue directly when an idle player has no queue or the queue
            // is empty. Otherwise an existing queue is kept and the album waits in pendingList
            // with popupPending off. If the player is null and there is no queue, neither branch
            // runs.
            if ((MusicService.player != null && !MusicService.player.isPlaying() && AppContext.musicList == null) || (AppContext.musicList != null && AppContext.musicList.size() == 0)) {
                AppContext.musicList = albumBean.getMusic();
                popupPending = true;
            } else if (AppContext.musicList != null) {
                pendingList = albumBean.getMusic();
                popupPending = false;
            }


            // With an idle player, a pending album is committed at once: it replaces the queue,
            // its first track is shown after 300 ms, and the popup opens on resume. So pendingList
            // only survives this point while the player is playing or absent.
            if (MusicService.player != null && !MusicService.player.isPlaying() && pendingList != null) {
                AppContext.musicList = pendingList;
                pendingList = null;
                songNameText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                            showSong(AppContext.musicList.get(0));
                        }
                    }
                }, 300);
                popupPending = true;
            } else if (MusicService.player != null && !MusicService.player.isPlaying() && AppContext.musicList != null && AppContext.musicList.size() != 0) {
                showSong(AppContext.musicList.get(0));
            }

            // Any launch with an AlbumBean leaves clickCount at 1 or more.
            if (AppConfig.clickCount == 0) {
                AppConfig.clickCount++;
            }
        } else {
            pendingList = null;
        }

        // The adapter follows the list the user would pick from: the pending album if there is
        // one, otherwise the queue. With neither, adapter keeps whatever it held before, possibly
        // null.
        if (pendingList != null && pendingList.size() != 0) {
            adapter = new MusicListAdapter(pendingList, this);
        } else {
            if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                adapter = new MusicListAdapter(AppContext.musicList, this);
            }
        }

        // When NetworkUtil reports "无", a toast appears and the icon is forced to play. A running
        // track is also paused, a stop is broadcast and the disk stops.
        if (NetworkUtil.getNetworkType(this).equals("无")) {
            CommonUtil.showToast(AppContext.instance, "请检查网络!");
            playButton.setImageResource(R.drawable.sel_music_play);
            playButton.setTag("play");
            if (MusicService.player != null && MusicService.player.isPlaying()) {
                MusicService.player.pause();
                sendStopBroadcast();
                diskFragment.stopRotation();
            }
        }

        // musicIndex is a string extra that Integer.parseInt must accept. It is stored in
        // AppConfig.selectedIndex only when nothing is stored yet (-1). Example: stored -1 and
        // extra "5" give selectedIndex 5, so requestedIndex below equals it and no preview starts.
        String index = getIntent().getStringExtra("musicIndex");
        if ((AppConfig.selectedIndex == -1) && !TextUtils.isEmpty(index)) {
            AppConfig.selectedIndex = Integer.parseInt(index);
        }
        LogUtil.error(TAG, "intent getindex=== "+index);
        // With no extra, requestedIndex falls back to the stored index, or to -1 when none is
        // stored. With -1 stored, requestedIndex then equals it and the preview branch is skipped.
        if (TextUtils.isEmpty(index)){
            if (AppConfig.selectedIndex == -1){
                index = "-1";
            }else{
                index = String.valueOf(AppConfig.selectedIndex);
            }
        }
        int requestedIndex = Integer.parseInt(index);


        // The two differ only when the intent carries a musicIndex while selectedIndex already
        // holds another value. Example: selectedIndex 3 and extra "5" give requestedIndex = 5. In
        // that case the pending album is shown paused, with up, down and seeking disabled, until
        // the user commits it.
        if (requestedIndex != AppConfig.selectedIndex) {
            // Needs a waiting pending album, so a preview only happens while the player is playing
            // or absent.
            if (pendingList != null && pendingList.size() != 0) {
                // The first pending track's cover is requested, progress updates are paused and
                // the views cleared, the disk stops and the icon shows play.
                MusicService.loadCover(pendingList.get(0), 2);
                MusicService.progressPaused = true;
                resetProgressViews();
                diskFragment.stopRotation();
                playButton.setImageResource(R.drawable.sel_music_play);
                playButton.setTag("play");
                progressBar.setEnabled(false);


                previewing = true;
                // The first pending track's labels and cleared progress are applied 300 ms later.
                songNameText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSong(pendingList.get(0));
                        resetProgressViews();
                    }
                }, 300);

                upButton.setEnabled(false);
                downButton.setEnabled(false);
                // The first tap commits pendingList as the queue, re-enables skips and seeking,
                // and stores the intent's index. It then plays track 0 and puts the activity back
                // as the click listener.
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pendingList != null && pendingList.size() != 0) {
                            AppContext.musicList = pendingList;
                            pendingList = null;
                        }
                        upButton.setEnabled(true);
                        downButton.setEnabled(true);
                        MusicService.progressPaused = false;
                        previewing = false;
                        syncIndexFromIntent();
                        MusicService.currentIndex = 0;
                        playAt(MusicService.currentIndex);
                        playButton.setOnClickListener(MusicActivity.this);
                        progressBar.setEnabled(true);
                    }
                });
            }
        } else {
            // Outside a preview, a cover the service already holds is applied by broadcasting
            // textchange flag 5 with sBitmap "yes", which this activity's own receiver blurs into
            // the background. Otherwise the service is asked to load the first queue track's
            // cover.
            if (MusicService.cover != null) {
                Intent textChang = new Intent();
                textChang.setAction("com.news.dianjing.music.textchange");
                textChang.putExtra("flag", 5);
                textChang.putExtra("sBitmap", "yes");
                sendBroadcast(textChang);
            } else {
                if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                    MusicService.loadCover(AppContext.musicList.get(0), 2);
                }
            }
        }
        // Acts only while clickCount is still 0, which after the album handling above means the
        // screen was opened without an AlbumBean.
        showFirstRunTip();

        // The screen opens on the disk view whichever fragment was showing before.
        showDiskFragment();
        // previewing is true only when the preview branch above ran. In that case the progress
        // views are cleared again after the fragments switch.
        if (previewing) {
            resetProgressViews();
            if (AppContext.musicList != null && MusicService.currentIndex >= 0 && MusicService.currentIndex < AppContext.musicList.size() && AppContext.musicList.get(MusicService.currentIndex) != null
                    && AppContext.musicList.get(MusicService.currentIndex).getPicurl() != null
                    && pendingList != null && MusicService.currentIndex < pendingList.size() && pendingList.get(MusicService.currentIndex) != null
                    && pendingList.get(MusicService.currentIndex).getPicurl() != null) {
                albumBean = intent.getParcelableExtra("AlbumBean");
            }
        }

    }


    @Override
    protected void onResume() {
        super.onResume();

        // While idle, the screen shows either the pending album's first track or, if the labels
        // still hold the service defaults, the queue's first track. The next play tap then starts
        // index 0, of the pending album if one is shown, and restores the normal listener.
        if (MusicService.player != null && !MusicService.player.isPlaying()) {
            if (pendingList != null && pendingList.size() != 0) {
                showSong(pendingList.get(0));
                // The same empty message, what 291, goes to the lyric fragment's handler here and
                // from the lyric button while previewing.
                lyricFragment.messageHandler.sendEmptyMessage(291);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pendingList != null && pendingList.size() != 0) {
                            AppContext.musicList = pendingList;
                            pendingList = null;
                        }
                        MusicService.currentIndex = 0;
                        playAt(MusicService.currentIndex);
                        playButton.setOnClickListener(MusicActivity.this);
                        syncIndexFromIntent();
                        previewing = false;
                    }
                });
            } else if (songNameText.getText().toString().equals(MusicService.DEFAULT_MUSIC_NAME) && singerText.getText().toString().equals(MusicService.DEFAULT_SINGER)  && AppContext.musicList != null && AppContext.musicList.size() != 0) {
                showSong(AppContext.musicList.get(0));
                lyricFragment.messageHandler.sendEmptyMessage(291);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MusicService.currentIndex = 0;
                        playAt(MusicService.currentIndex);
                        playButton.setOnClickListener(MusicActivity.this);
                        syncIndexFromIntent();
                        previewing = false;
                    }
                });
            }
        }
        // The popup opens 500 ms after the adapter is attached, by which time autoPlayIfAllowed
        // may already have started track 0. Any exception from showing the popup is swallowed,
        // leaving it closed.
        if (popupPending) {
            if (MusicService.player != null && !MusicService.player.isPlaying()) {
                listView.setAdapter(adapter);
                autoPlayIfAllowed();
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                            updatePlaylistTitle();
                        } catch (Exception e) {
                        }
                    }
                }, 500);
            }

        }

        // While offline, stale times and progress are cleared on every resume.
        if (NetworkUtil.getNetworkType(this).equals("无")) {
            resetProgressViews();
        }

    }



    /**
     * Plays queue track 0 only when AppContext.wifiConnected is true and the "auto_play"
     * preference is true, which is its default. Example: on a non-wifi connection with the default
     * preference nothing plays, and the user has to tap play or a list item.
     */
    private void autoPlayIfAllowed() {
        boolean canPlayDirectly = AppPreferences.getBooleanWithDefault("auto_play", true);
        LogUtil.info("MusicActivity--AppContext.isWifi==" + AppContext.wifiConnected + "---canPlayDirectly==" + canPlayDirectly);
        if (AppContext.wifiConnected && canPlayDirectly) {
            MusicService.currentIndex = 0;
            playAt(MusicService.currentIndex);
        }

    }

    /**
     * Used by skips, completion, flag 1, the offline path and previews. Both time labels read
     * 00:00 and both primary and secondary progress go to 0.
     */
    public void resetProgressViews() {
        timeStopText.setText("00:00");
        timeStartText.setText("00:00");
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
    }

    /**
     * The "isfirst" flag in the isfirst.txt preferences is committed as false before the stub is
     * inflated, so the tip appears once per install. loadCategories still runs on every call made
     * while clickCount is 0.
     */
    private void showFirstRunTip() {
        if (AppConfig.clickCount == 0) {
            prefs = getSharedPreferences("isfirst.txt", 0);
            boolean flag = prefs.getBoolean("isfirst", true);
            loadCategories();
            if (flag) {
                prefs.edit().putBoolean("isfirst", false).commit();
                firstTipStub.inflate();
            }
        }
    }

    /**
     * Unlike the check in refreshPlayState, this also overwrites a stored index. Example: extra
     * "7" sets selectedIndex 7 whatever it held; no extra with -1 stored sets 0; no extra with 4
     * stored leaves 4. It is called on each commit, so on the next refresh the intent's index
     * matches and no preview starts.
     */
    public void syncIndexFromIntent() {
        String index = getIntent().getStringExtra("musicIndex");
        if (TextUtils.isEmpty(index)) {
            if (AppConfig.selectedIndex == -1){
                index = "0";
            }else{
                return;
            }
        }
        LogUtil.infoWithMethod(TAG, "position yh index", index);
        AppConfig.selectedIndex = Integer.parseInt(index);
        LogUtil.error(TAG,"modify index ===="+AppConfig.selectedIndex);

    }

    /**
     * pos must be a valid index into AppContext.musicList. The track goes to the service as the
     * "PageNewsBean" extra of the start broadcast, the disk angle restarts at 0, and its lyrics
     * are loaded. A null or empty queue only shows a toast.
     */
    public void playAt(int pos) {
        Intent re = new Intent();
        re.setAction("com.news.dianjing.music.start");
        if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
            re.putExtra("PageNewsBean", AppContext.musicList.get(pos));
            sendBroadcast(re);
            diskFragment.rotationAngle = 0;
            loadLyric(pos);
        }else {
            CommonUtil.showToast(AppContext.instance,"歌曲获取失败!");
        }
    }

    /**
     * Uses the track's lrc url and title, and lyric sync starts 3000 ms later through handler.
     * Called from playAt and from the initlrc broadcast with MusicService.currentIndex.
     */
    public void loadLyric(int pos) {
        lyricFragment.loadLyric(AppContext.musicList.get(pos).getLrcurl(), AppContext.musicList.get(pos).getTitle());
        timeStopText.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 3000);

    }


    /**
     * Also sets the unchecked lyric icon; onClick chooses between the two views with
     * diskFragment.isDiskShowing().
     */
    private void showDiskFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.frag_disk, R.anim.frag_lyric);
        fragmentTransaction.show(diskFragment);
        fragmentTransaction.hide(lyricFragment);
        fragmentTransaction.commit();
        lyricButton.setImageResource(R.drawable.sel_lyric);
    }

    /**
     * The checked lyric icon marks the lyric view as the one showing.
     */
    private void showLyricFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.frag_disk, R.anim.frag_lyric);
        fragmentTransaction.show(lyricFragment);
        fragmentTransaction.hide(diskFragment);
        fragmentTransaction.commit();
        lyricButton.setImageResource(R.drawable.sel_lyric_check);
    }


    @Override
    protected void onScreenOn() {

    }

    /**
     * With playback running, the current queue entry is saved as MusicService.currentMusic before
     * the activity finishes. A null queue or an out-of-range index only skips that step. The
     * screen closes whenever the display turns off.
     */
    @Override
    protected void onScreenOff() {
        if (MusicService.player != null && MusicService.player.isPlaying()) {
            try {
                MusicService.currentMusic = AppContext.musicList.get(MusicService.currentIndex);
            }
            catch (Exception e){

            }

        }
        finish();
    }

    @Override
    protected void netStateChanged(int currState) {
    }

    /**
     * 为控件赋值
     */
    private void findViews() {
        // initPopupWindow must run here, because setListeners, called after findViews, needs the
        // popup's listView and closeListText. playButton gets the activity as listener here, and
        // setListeners sets it again.
        playButton = (ImageButton) findViewById(R.id.ib_music_play);
        titleText = (TextView) findViewById(R.id.tv_page_title);
        titleText.setText("点睛音乐漫步");
        rootLayout = (LinearLayout) findViewById(R.id.ll_music);
        coverImage = (ImageView) findViewById(R.id.imgbg);
        progressBar = (SeekBar) findViewById(R.id.setting_view_bright_seekbar);
        showListButton = (ImageButton) findViewById(R.id.ib_show_music_list);
        songNameText = (TextView) findViewById(R.id.tv_music_name);
        singerText = (TextView) findViewById(R.id.tv_singer);
        timeStartText = (TextView) findViewById(R.id.tv_time_start);
        timeStopText = (TextView) findViewById(R.id.tv_time_stop);
        diskFragment = (DiskFragment) getSupportFragmentManager().findFragmentById(R.id.disk_fragment);
        lyricFragment = (LyricFragment) getSupportFragmentManager().findFragmentById(R.id.lyric_fragment);
        lyricButton = (ImageButton) findViewById(R.id.ib_lyric);
        shareQqButton = (ImageButton) findViewById(R.id.ib_qq);
        shareWeiboButton = (ImageButton) findViewById(R.id.ib_wb);
        shareWxButton = (ImageButton) findViewById(R.id.ib_wx);
        shareWxCircleButton = (ImageButton) findViewById(R.id.ib_wx_circle);
        upButton = (ImageButton) findViewById(R.id.ib_music_up);
        downButton = (ImageButton) findViewById(R.id.ib_music_down);
        firstTipStub = (ViewStub) findViewById(R.id.vs_first_tv);
        shareHelper = new ShareManager(this);
        initPopupWindow();
        playButton.setOnClickListener(this);
    }

    /**
     * Stopping also resets AppConfig.STATE.
     */
    public void sendStopBroadcast() {
        Intent stop = new Intent();
        stop.setAction("com.news.dianjing.music.stop");
        sendBroadcast(stop);
        AppConfig.STATE = MusicService.STATE_STOPPED;
    }

    /**
     * The list item listener commits pendingList before playing. The adapter may have been built
     * from that same list object, so the tapped position maps onto the new queue.
     */
    private void setListeners() {
        showListButton.setOnClickListener(this);
        closeListText.setOnClickListener(this);
        playButton.setOnClickListener(this);
        lyricButton.setOnClickListener(this);
        shareQqButton.setOnClickListener(shareListener);
        shareWxButton.setOnClickListener(shareListener);
        shareWeiboButton.setOnClickListener(shareListener);
        shareWxCircleButton.setOnClickListener(shareListener);
        progressBar.setOnSeekBarChangeListener(seekBarListener);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list tap ends the preview state even when offline.
                previewing = false;
                if (NetworkUtil.getNetworkType(MusicActivity.this).equals("无")) {
                    CommonUtil.showToast(AppContext.instance, "选择失败,网络异常!");
                } else {
                    // The list ignores taps for 1000 ms and is then re-enabled and redrawn, so a
                    // second tap within that second starts nothing.
                    listView.setEnabled(false);
                    MusicService.progressPaused = false;
                    progressBar.setEnabled(true);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setEnabled(true);
                            adapter.notifyDataSetChanged();
                        }
                    }, 1000);

                    if (pendingList != null && pendingList.size() != 0) {
                        AppContext.musicList = pendingList;
                        pendingList = null;
                    }
                    // MusicService.currentIndex is set to the tapped row before playAt, and the
                    // activity replaces any one-shot play listener.
                    syncIndexFromIntent();
                    MusicService.currentIndex = position;
                    playAt(position);
                    playButton.setOnClickListener(MusicActivity.this);
                    firstTipStub.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();

                    // The popup closes after a successful pick and stays open when offline.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }
        });
    }

    /**
     * 创建PopupWindow
     */
    private void initPopupWindow() {
        // 播放列表弹窗，高度为屏幕高度的70%
        popView = View.inflate(this, R.layout.pop_music_list, null);
        // The list, title and close views belong to the popup layout, not the activity layout.
        listView = (ListView) popView.findViewById(R.id.lv_music_special);
        // The popup height is 70% of the display height. Example: 1920 px
        // gives 1344 px.
        int popupHeight = (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.7);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
        // Focusable with a non-null background drawable, so taps outside close the popup once
        // setOutsideTouchable is on. Opening and closing use the popWindow_animation style.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置动画效果
        popupWindow.setAnimationStyle(R.style.popWindow_animation);
        closeListText = (TextView) popView.findViewById(R.id.tv_close_music_list);
        popTitleText = (TextView) popView.findViewById(R.id.tv_pop_music_title);
    }

    /**
     * Shared by the up and down buttons. After a skip, both are ignored and the play button is
     * disabled for 1500 ms.
     */
    boolean canClick = true;

    @Override
    public void onClick(View v) {
        // Handles the activity's own buttons and the popup's close text; the share buttons use
        // shareListener instead.
        switch (v.getId()) {
            // Each lyric tap reports beanid 66604 through ApiClient.reportMaidianFromMap and then
            // switches views. Going back to the disk spins it only while playing and not
            // previewing. Showing the lyrics stops the disk and starts sync.
            case R.id.ib_lyric:
                HashMap<String,String> lyricMap = new HashMap<>();
                lyricMap.put("beanid", "66604");
                lyricMap.put("dingkaiaction", "在进入专辑播放界面时，点击歌词按钮");
                ApiClient.reportMaidianFromMap(lyricMap);
                if (!diskFragment.isDiskShowing()) {
                    showDiskFragment();
                    if (MusicService.player != null && MusicService.player.isPlaying() && !previewing) {
                        diskFragment.startRotation();
                    }

                } else {
                    showLyricFragment();
                    diskFragment.stopRotation();
                    lyricFragment.startSync();

                }

                if (previewing) {
                    lyricFragment.messageHandler.sendEmptyMessage(291);
                }

                break;
            // Example: taps at 0 s and 1 s send one up broadcast, because the second is ignored
            // until the 1500 ms timer sets canClick again. An empty queue gives a toast instead.
            case R.id.ib_music_up:
                if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                    if (canClick) {
                        canClick = false;
                        previewing = false;
                        playButton.setEnabled(false);
                        sendUpBroadcast();
                        progressBar.setEnabled(true);
                        timeStopText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canClick = true;
                                playButton.setEnabled(true);
                            }
                        }, 1500);
                        firstTipStub.setVisibility(View.GONE);
                    }

                } else {
                    CommonUtil.showToast(AppContext.instance, "数据异常!");
                }

                break;
            // Sends the ispaly broadcast, leaves preview and re-enables seeking. It reports the
            // title of the track at MusicService.currentIndex, which must be inside the queue.
            case R.id.ib_music_play:
                if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                    previewing = false;
                    sendPlayBroadcast();

                    progressBar.setEnabled(true);
                    MusicService.progressPaused = false;
                    MusicBean bean = AppContext.musicList.get(MusicService.currentIndex);
                    HashMap<String, String> nmap = new HashMap<>();
                    nmap.put("beanid", "66601");
                    nmap.put("dingkaiaction", "播放" + bean.getTitle());
                    ApiClient.reportMaidianFromMap(nmap);
                    firstTipStub.setVisibility(View.GONE);
                } else {
                    CommonUtil.showToast(AppContext.instance, "数据异常!");
                }
                break;
            // Mirrors the up case with the down broadcast and the same 1500 ms guard.
            case R.id.ib_music_down:
                if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                    if (canClick) {
                        canClick = false;
                        previewing = false;
                        playButton.setEnabled(false);
                        sendDownBroadcast();
                        progressBar.setEnabled(true);
                        firstTipStub.setVisibility(View.GONE);
                        timeStopText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playButton.setEnabled(true);
                                canClick = true;
                            }
                        }, 1500);

                    }
                } else {
                    CommonUtil.showToast(AppContext.instance, "数据异常!");
                }
                break;
            // The popup opens even without data. The adapter, the title and the scroll to
            // MusicService.currentIndex are set only when both an adapter and a queue exist. The
            // beanid 66602 report is sent in every case.
            case R.id.ib_show_music_list:
                if (popupWindow != null) {
                    try {
                        popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                    }catch (Exception e){

                    }
                    if (adapter != null && AppContext.musicList != null) {
                        listView.setAdapter(adapter);
                        updatePlaylistTitle();
                        listView.setSelection(MusicService.currentIndex);
                    }
                }
                HashMap<String, String> map = new HashMap<>();
                map.put("beanid", "66602");
                map.put("dingkaiaction", "查看列表");
                ApiClient.reportMaidianFromMap(map);
                break;
            // Only dismisses; the list contents stay for the next opening.
            case R.id.tv_close_music_list:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;

        }
    }

    //更新队列的名称

    private void updatePlaylistTitle() {
        // Counts the pending album when it is non-empty, otherwise the queue. Example: a 12-track
        // pending album gives "播放队列(12首)". A null queue with no pending album leaves the count
        // empty, giving "播放队列(首)".
        String count = "";
        if (pendingList != null && pendingList.size() != 0) {
            count = String.valueOf(pendingList.size());
        } else {
            if (AppContext.musicList != null && AppContext.musicList.size() == 0) {
                count = "0";
            } else if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                count = String.valueOf(AppContext.musicList.size());
            }
        }
        popTitleText.setText("播放队列(" + count + "首)");
    }


    /**
     * Sends ispaly and then copies the intent's index into AppConfig.selectedIndex.
     */
    public void sendPlayBroadcast() {
        Intent play = new Intent();
        play.setAction("com.news.dianjing.music.ispaly");
        sendBroadcast(play);
        syncIndexFromIntent();
    }

    /**
     * Besides the up broadcast, any one-shot play listener is replaced by the activity, the index
     * is synced and the progress views are cleared for the next track.
     */
    public void sendUpBroadcast() {
        Intent up = new Intent();
        up.setAction("com.news.dianjing.music.up");
        sendBroadcast(up);
        playButton.setOnClickListener(this);
        syncIndexFromIntent();
        resetProgressViews();
    }

    /**
     * Same steps as sendUpBroadcast, with the down action.
     */
    public void sendDownBroadcast() {
        Intent down = new Intent();
        down.setAction("com.news.dianjing.music.down");
        sendBroadcast(down);
        playButton.setOnClickListener(this);
        syncIndexFromIntent();
        resetProgressViews();
    }

    /**
     * 后退
     *
     * @param view
     */
    public void goToBack(View view) {
        finish();

    }


    /**
     * seekPosition is recomputed on every progress change, including setProgress calls from the
     * change broadcast, but a seek happens only when a drag ends. Example: duration 200000 ms, max
     * 100 and progress 25 give 200000 × 25 / 100 = 50000 ms.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        int seekPosition;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (MusicService.player != null) {
                seekPosition = MusicService.player.getDuration() * progress / seekBar.getMax();
            }
        }

        // MusicService.progressPaused stays true while the thumb is held; release clears it and
        // seeks to the last computed position.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            MusicService.progressPaused = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            MusicService.progressPaused = false;
            if (MusicService.player != null) {
                MusicService.player.seekTo(seekPosition);
            }
        }
    };

    /**
     * When shareHelper.tencent exists, the share result goes to the Tencent SDK with shareHelper
     * as listener. popupPending is then recomputed: a playing player blocks the popup on the next
     * onResume, and an idle one asks for it. A null player leaves it unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper.tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareHelper);
        }
        if (MusicService.player != null && MusicService.player.isPlaying()) {
            popupPending = false;
        } else if (MusicService.player != null) {
            popupPending = true;
        }

    }

    /**
     * The first check covers every share button. A null or empty queue, or a null entry at
     * MusicService.currentIndex, shows a toast and returns, and the index must be inside the
     * queue. Each branch then reports beanid 66603 with its own action and share type, even when
     * its bean was null.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (AppContext.musicList == null || AppContext.musicList.size() == 0 || AppContext.musicList.get(MusicService.currentIndex) == null) {
                CommonUtil.showToast(AppContext.instance, "无法完成分享!");
                return;
            }
            switch (v.getId()) {
                // 分享到qq
                case R.id.ib_qq:
                    if (AppContext.musicList == null || AppContext.musicList.size() == 0) {
                        CommonUtil.showToast(AppContext.instance, "分享失败!");
                        return;
                    }
                    // A missing picurl is written into the queue entry itself as
                    // ApiConstants.ServiceUrls.logoUrl before sharing. The link is audioUrl
                    // followed by the media id, and the music url goes out as audio_url.
                    MusicBean bean = AppContext.musicList.get(MusicService.currentIndex);
                    Bundle params = new Bundle();
                    if (bean != null) {
                        params.putInt("req_type", 2);// 设定分享的类型为QQ音乐
                        params.putString("title", bean.getTitle());// 设定分享的标题
                        params.putString("summary", bean.getSummary());
                        if (TextUtils.isEmpty(bean.getPicurl())) {
                            bean.setPicurl(ApiConstants.ServiceUrls.logoUrl);
                        }
                        params.putString("targetUrl", ApiConstants.ServiceUrls.audioUrl + bean.getMediaId());
                        params.putString("imageUrl", bean.getPicurl());// 设定专辑图片
                        params.putString("appName", "点睛");// 设定整个应用名称
                        params.putString("audio_url", bean.getMusicurl());// 设定分享音乐的连接URL
                        shareHelper.tencent.shareToQQ(MusicActivity.this, params, shareHelper);
                    } else {
                        CommonUtil.showToast(AppContext.instance, "分享失败!");
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("beanid", "66603");
                    map.put("dingkaiaction", "分享至QQ平台");
                    map.put("beantitle", "QQ分享");
                    map.put("sharetype", "QQ分享");
                    ApiClient.reportMaidianFromMap(map);
                    break;

                // 分享到微信
                case R.id.ib_wx:
                // Both chat buttons share this case. The last argument to shareMusicWithPic is
                // false for ib_wx and true for ib_wx_circle; the picture, title, summary, link and
                // music url are the same.
                case R.id.ib_wx_circle:
                    if (v.getId() == R.id.ib_wx) {
                        if (AppContext.musicList == null || AppContext.musicList.size() == 0) {
                            CommonUtil.showToast(AppContext.instance, "分享失败!");
                            return;
                        }
                        MusicBean wxBean = AppContext.musicList.get(MusicService.currentIndex);
                        if (wxBean != null) {
                            shareHelper.shareMusicWithPic(wxBean.getPicurl(), wxBean.getTitle(), wxBean.getSummary(), ApiConstants.ServiceUrls.audioUrl + wxBean.getMediaId(), wxBean.getMusicurl(), false);
                        } else {
                            CommonUtil.showToast(AppContext.instance, "分享失败!");
                        }
                        HashMap<String, String> wmap = new HashMap<>();
                        wmap.put("beanid", "66603");
                        wmap.put("dingkaiaction", "分享至微信平台");
                        wmap.put("beantitle", "微信分享");
                        wmap.put("sharetype", "微信分享");
                        ApiClient.reportMaidianFromMap(wmap);
                    } else {
                        if (AppContext.musicList == null || AppContext.musicList.size() == 0) {
                            CommonUtil.showToast(AppContext.instance, "分享失败!");
                            return;
                        }
                        MusicBean momentsBean = AppContext.musicList.get(MusicService.currentIndex);
                        if (momentsBean != null) {
                            shareHelper.shareMusicWithPic(momentsBean.getPicurl(), momentsBean.getTitle(), momentsBean.getSummary(), ApiConstants.ServiceUrls.audioUrl + momentsBean.getMediaId(), momentsBean.getMusicurl(), true);
                        } else {
                            CommonUtil.showToast(AppContext.instance, "分享失败!");
                        }
                        HashMap<String, String> wcmap = new HashMap<>();
                        wcmap.put("beanid", "66603");
                        wcmap.put("dingkaiaction", "分享至朋友圈");
                        wcmap.put("beantitle", "朋友圈分享");
                        wcmap.put("sharetype", "朋友圈分享");
                        ApiClient.reportMaidianFromMap(wcmap);
                    }
                    break;
                // 分享到微博
                case R.id.ib_wb:
                    // The share text is the title with audioUrl and the media id appended
                    // directly, with no separator.
                    if (AppContext.musicList == null || AppContext.musicList.size() == 0) {
                        CommonUtil.showToast(AppContext.instance, "分享失败!");
                        return;
                    }
                    MusicBean weiboBean = AppContext.musicList.get(MusicService.currentIndex);
                    if (weiboBean != null) {
                        shareHelper.shareTextToWeibo(weiboBean.getTitle() + ApiConstants.ServiceUrls.audioUrl + weiboBean.getMediaId());
                    } else {
                        CommonUtil.showToast(AppContext.instance, "分享失败!");
                    }
                    HashMap<String, String> bmap = new HashMap<>();
                    bmap.put("beanid", "66603");
                    bmap.put("dingkaiaction", "分享至微博平台");
                    bmap.put("beantitle", "微博分享");
                    bmap.put("sharetype", "微博分享");
                    ApiClient.reportMaidianFromMap(bmap);
                    break;
            }

        }
    };


    /**
     * Registered without a handler, so onReceive runs on the main thread and can update views
     * directly. Each case turns one broadcast from the playback side into a view update.
     */
    class MusicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // completion clears the progress views; initlrc reloads lyrics for
                // MusicService.currentIndex.
                case "com.news.dianjing.music.completion":
                    resetProgressViews();
                    break;
                case "com.news.dianjing.music.initlrc":
                    loadLyric(MusicService.currentIndex);
                    break;
                case "com.news.dianjing.music.textchange":
                    // flag defaults to -1, which matches no case and changes nothing. 1 clears
                    // progress, 2 sets the stop time, 3 starts lyric sync, 4 copies the service
                    // title and summary, 5 applies a cover. 6 and 7 set the play or pause icon and
                    // tag, 8 arms a one-shot play listener, and 9 enables or disables the seekbar
                    // from sbenable.
                    int flag = intent.getIntExtra("flag", -1);

                    switch (flag) {
                        case 1:
                            resetProgressViews();
                            break;
                        case 2:
                            String stopTime = intent.getStringExtra("stopTime");
                            timeStopText.setText(stopTime);
                            break;
                        case 3:
                            lyricFragment.startSync();
                            break;
                        case 4:
                            songNameText.setText(MusicService.getCurrentTitle());
                            singerText.setText(MusicService.getCurrentSummary());
                            break;
                        // With sBitmap "yes" and a service cover, that cover is blurred. Otherwise
                        // musicModel's bitmap is used unless recycled, and the blurred default
                        // drawable is the fallback if blurring throws.
                        case 5:
                            String str = intent.getStringExtra("sBitmap");
                            if (!TextUtils.isEmpty(str) && str.equals("yes") && MusicService.cover != null) {
                                coverImage.setImageBitmap(CommonUtil.blurBitmap(MusicService.cover, 20));
                            } else {
                                if (MusicService.musicModel != null && !MusicService.musicModel.getBg().isRecycled()) {
                                    try {
                                        coverImage.setImageBitmap(CommonUtil.blurBitmap(MusicService.musicModel.getBg(), 20));
                                    } catch (Exception e) {
                                        LogUtil.info(TAG,"bitmap已经释放");
                                        Bitmap b=BitmapFactory.decodeResource(getResources(), R.drawable.ic_defaultic);
                                        coverImage.setImageBitmap(CommonUtil.blurBitmap(b,20));
                                    }
                                }
                            }
                            break;
                        case 6:
                            playButton.setImageResource(R.drawable.sel_music_play);
                            playButton.setTag("play");
                            break;
                        case 7:
                            playButton.setImageResource(R.drawable.sel_music_pause);
                            playButton.setTag("pause");
                            break;
                        case 8:
                            // This one-shot listener syncs the index and plays
                            // MusicService.currentIndex, not track 0, then restores the activity
                            // as listener.
                            playButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    syncIndexFromIntent();
                                    playAt(MusicService.currentIndex);
                                    playButton.setOnClickListener(MusicActivity.this);
                                    previewing = false;
                                }
                            });
                            break;
                        case 9:
                            boolean enable = intent.getBooleanExtra("sbenable", true);
                            progressBar.setEnabled(enable);
                            break;
                    }

                    break;
                // Same cover choice as flag 5, except that the musicModel bitmap is only checked
                // for null.
                case "com.news.dianjing.music.setbg":
                    String str = intent.getStringExtra("sBitmap");
                    if (!TextUtils.isEmpty(str) && str.equals("yes") && MusicService.cover != null) {
                        coverImage.setImageBitmap(CommonUtil.blurBitmap(MusicService.cover, 20));
                    } else {
                        if (MusicService.musicModel != null && MusicService.musicModel.getBg() != null) {
                            coverImage.setImageBitmap(CommonUtil.blurBitmap(MusicService.musicModel.getBg(), 20));
                        }
                    }
                    break;
                case "com.news.dianjing.music.second.change":
                    // Secondary progress comes straight from the secondProgress extra, or 0 when
                    // it is missing.
                    int secondProgress = intent.getIntExtra("secondProgress", 0);
                    progressBar.setSecondaryProgress(secondProgress);
                    break;
                case "com.news.dianjing.music.change":
                    int position = MusicService.player.getCurrentPosition();
                    int duration = MusicService.player.getDuration();
                    // Progress is a percentage of the duration and is skipped while the duration
                    // is 0 or less. Example: 45000 ms of 180000 ms gives 45000 × 100 / 180000 =
                    // 25, and formatTime fills both time labels.
                    if (duration > 0) {
                        // 计算进度（100*当前时间/总时长）
                        progressBar.setProgress(position * 100 / duration);
                        timeStartText.setText(CommonUtil.formatTime(MusicService.player.getCurrentPosition()));
                        timeStopText.setText(CommonUtil.formatTime(MusicService.player.getDuration()));
                    }
                    break;
                // Reached only by an action none of the cases above match; a toast is shown.
                default:
                    CommonUtil.showToast(AppContext.instance, "音乐播放完毕!");
                    break;
            }

        }
    }


    //音乐分类数据
    private void loadCategories() {
        // Called from showFirstRunTip and loadAudioCategory. A msg equal to the
        // msg_success_return_state string leads to loadAudioCategory, and request is cleared as
        // soon as a response arrives.
        request = ApiClient.getWithTag(TAG,
                ApiConstants.ServiceUrls.newsCategoryUrl,
                null, new com.squareup.okhttp.Callback() {

                    @Override
                    public void onResponse(Response response) throws IOException {

                        request = null;
                        if (response == null || response.body() == null) {
                            LogUtil.debug(TAG, "result is null"
                                    + "\t" + response);
                        } else {
                            String result = response.body().string();
                            LogUtil.warn("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
                            // Bodies without "{" and bodies that fail to parse are dropped without
                            // any message.
                            if (result.contains("{")) {
                                try {
                                    categoryJson = JSON.parseObject(result, LeftNewsCategoryJsonBean.class);
                                } catch (Exception e) {
                                    return;
                                }
                                if (getResources().getString(R.string.msg_success_return_state).equals(categoryJson.getMsg())) {
                                    loadAudioCategory();

                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtil.warn("请求失败，onFailure（），弹窗-----错误信息，左屏 loadCategorys()" + e.getMessage());
                        // No failure of this request reaches the screen. Cancellation, closed or
                        // reset sockets, connection failures to the named host and any other error
                        // all end after the log line.
                        if ("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage()) || (e.getMessage() != null && e.getMessage().contains("Connection reset by peer"))) {
                            return;
                        }
                        if (e.getMessage() != null && e.getMessage().contains("failed to connect to service.example")) {
                            return;
                        }
                    }
                });
    }

    //加载音乐类型
    private void loadAudioCategory() {
        // Scans the category list and requests page 0 of each category named "音频".
        if (categoryJson == null || categoryJson.getSize() == 0) {
            loadCategories();
        }
        List<Category> categories = categoryJson.getCategorys();
        for (int i = 0; i < categoryJson.getCategorys().size(); i++) {
            Category category = categories.get(i);
            if ("音频".equals(category.getName())) {
                loadMusicPage(0, category.getId());
            }
        }
    }

    //获取音乐
    private void loadMusicPage(int pageNum, int categoryId) {
        // Sends categoryId, the page number and the default page size, tagged with
        // LeftNewsPageClient_new.TAG. Unlike the category request, most failures here reach the
        // user through showLoadError.
        HashMap<String, String> parms = new HashMap<>();
        parms.put("categoryId", String.valueOf(categoryId));
        parms.put("page", String.valueOf(pageNum));
        parms.put("pagenum", String.valueOf(ApiConstants.ServiceUrls.pageSizeDefault));
        request = ApiClient.getWithTag(LeftNewsPageClient_new.TAG,
                ApiConstants.ServiceUrls.leftCategoryNewsUrl, parms, new com.squareup.okhttp.Callback() {

                    @Override
                    public void onResponse(Response response) throws IOException {
                        request = null;
                        if (response == null || response.body() == null) {
                            showLoadError();
                        } else {
                            String result = response.body().string();
                            LogUtil.warn("json数据异常引起左屏崩溃，json数据的字符串是：===》" + result);
                            // A missing body, a body without "{", a parse error or a result other
                            // than msg_success_return_state each show the load error toast; only a
                            // success result goes on to onMusicLoaded.
                            if (!result.contains("{")) {
                                showLoadError();
                            }else {
                                try {
                                    musicJson = JSON.parseObject(result, LeftMusicJsonBean.class);
                                } catch (Exception e) {
                                    showLoadError();
                                    return;
                                }
                                if (!getResources().getString(R.string.msg_success_return_state).equals(musicJson.getResult())) {
                                    showLoadError();
                                } else {
                                    onMusicLoaded();
                                }
                            }


                        }
                    }

                    @Override
                    public void onFailure(Request request, IOException e) {
                        LogUtil.warn("请求失败，onFailure（），弹窗-----错误信息，左屏 loadNewsData()" + e.getMessage());
                        MusicActivity.this.request = null;
                        // Cancelled requests, closed or reset sockets and connection failures to
                        // the named host stay silent; other errors show the toast.
                        if ("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage()) || (e.getMessage() != null && e.getMessage().contains("Connection reset by peer"))) {
                            return;
                        }
                        if (e.getMessage() != null && e.getMessage().contains("failed to connect to service.example")) {
                            return;
                        }else {
                            showLoadError();
                        }
                    }
                });

    }

    /**
     * Posted with runOnUiThread because it is called from the HTTP callbacks.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtil.showToast(AppContext.instance, "加载音乐失败!");
            }
        });
    }

    /**
     * Runs on the UI thread. The first album's tracks become AppContext.musicList with a fresh
     * adapter. With an idle player, track 0 may auto-play, and 500 ms later the first track is
     * shown, made MusicService.currentMusic and the popup opened, with clickCount incremented.
     */
    private void onMusicLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (musicJson.getP() != null) {
                    albums.addAll(musicJson.getP());
                    if (albums.size() != 0) {
                        albums.addAll(musicJson.getP());
                        // A psize of 0 adds the no_more_news toast.
                        if (musicJson.getPsize() == 0) {
                            Toast.makeText(AppContext.instance, getResources().getString(R.string.no_more_news), Toast.LENGTH_SHORT).show();
                        }
                        AppContext.musicList = albums.get(0).getMusic();
                        if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                            adapter = new MusicListAdapter(AppContext.musicList, MusicActivity.this);
                            listView.setAdapter(adapter);
                            if (MusicService.player != null && !MusicService.player.isPlaying()) {
                                autoPlayIfAllowed();
                                rootLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showSong(albums.get(0).getMusic().get(0));
                                            MusicService.currentMusic = albums.get(0).getMusic().get(0);
                                            popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
                                            updatePlaylistTitle();
                                            AppConfig.clickCount++;
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 500);
                            }

                            if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                                // The service's musicModel takes the first track's title and
                                // summary as its name and singer.
                                MusicService.musicModel.setMusicName(AppContext.musicList.get(0).getTitle());
                                MusicService.musicModel.setSinger(AppContext.musicList.get(0).getSummary());
                            } else {
                                AppContext.musicList = albums.get(0).getMusic();
                                if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                                    for (MusicBean m : AppContext.musicList) {
                                        if (!TextUtils.isEmpty(albums.get(0).getSinger())) {
                                            m.setSummary(albums.get(0).getSinger());
                                        }
                                    }
                                }
                                adapter = new MusicListAdapter(AppContext.musicList, MusicActivity.this);
                                playButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (AppContext.musicList != null && AppContext.musicList.size() != 0) {
                                            MusicService.currentIndex = 0;
                                            playAt(MusicService.currentIndex);
                                            playButton.setOnClickListener(MusicActivity.this);
                                            firstTipStub.setVisibility(View.GONE);
                                            previewing = false;
                                        } else {
                                            CommonUtil.showToast(AppContext.instance, "数据异常!");
                                        }
                                    }
                                });
                            }
                        } else {
                            CommonUtil.showToast(AppContext.instance, "数据异常!");
                        }
                    }
                }

            }
        });
    }

    /**
     * A null track is ignored. Otherwise the labels show the title and summary and the service is
     * asked to load the cover.
     */
    public void showSong(MusicBean music) {
        if (music != null) {
            songNameText.setText(music.getTitle());
            singerText.setText(music.getSummary());
            MusicService.loadCover(music, 2);
            LogUtil.info("loadbg", "falg4");
        }

    }
}
