/*
 * Shows the current track's lyrics from a .lrc cache file, downloading the file first when it is
 * missing, and keeps the view in step with playback. onCreateView calls loadLyric for the current
 * track. loadLyric either posts loadRunnable for a cached file, or starts a thread that downloads
 * through ApiClient, saves the text with saveLyric, and then posts loadRunnable. loadRunnable
 * parses the file using the musicName and playListItem that loadLyric stored. startSync runs a
 * thread that sends the player position to the view every 100 ms.
 */
package com.quabemex.news.dianjing.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.quabemex.news.dianjing.AppContext;
import com.quabemex.news.dianjing.MusicService;
import com.quabemex.news.dianjing.R;
import com.quabemex.news.dianjing.api.ApiClient;
import com.quabemex.news.dianjing.util.LogUtil;
import com.quabemex.news.dianjing.util.lyric.Lyric;
import com.quabemex.news.dianjing.util.lyric.LyricView;
import com.quabemex.news.dianjing.util.lyric.PlayListItem;
import com.quabemex.news.dianjing.util.NetworkUtil;
import com.quabemex.news.dianjing.util.CommonUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

@SuppressLint("NewApi")
public class LyricFragment extends Fragment {

    private View rootView;
    private LyricView lyricView;
    public Lyric tempLyric;
    public Lyric lyric; //当前歌词
    private String musicName; //当前歌词文件名

    private PlayListItem playListItem; //当前播放项

    private TextView tipText;

    // 定义缓存路径
    private String cacheDir = Environment.getExternalStorageDirectory() + "/newsdianjing/cache/";
    /**
     * Cleared in onDestroy() to end the sync loop. It is never set back to true, so later startSync
     * threads on this instance exit at once.
     */
    private boolean running = true;

    /**
     * Bound to the looper of the thread that constructs the fragment. Code 291 shows the no-lyrics
     * tip, 1110 shows the lyric view, 1929 shows the loading tip, and any other code is ignored.
     */
    public Handler messageHandler = new Handler() {
        // 消息处理
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (291 == msg.what) {
                tipText.setText("当前播放内容无歌词");
                tipText.setVisibility(View.VISIBLE);
                lyricView.setVisibility(View.GONE);
            } else if (1110 == msg.what) {
                lyricView.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);

            } else if (1929 == msg.what) {
                tipText.setText("歌词加载中...");
                tipText.setVisibility(View.VISIBLE);
                lyricView.setVisibility(View.GONE);
            }

        }
    };

    Handler mainHandler = new Handler();

    /**
     * Posted from the sync thread so that the redraw runs on mainHandler's thread instead of the
     * background thread.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            lyricView.invalidate();
        }
    };

    /**
     * Posted to mainHandler, so the view setup runs on the main thread. Does nothing when isAdded() is
     * false or the name resolves outside the cache directory.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Needed because getResources() and getActivity() below fail once the fragment is
            // detached, which can happen before a download finishes.
            if(!isAdded()){
                return;
            }
            File lyricFile = lyricFile(musicName);
            if (lyricFile == null) {
                return;
            }
            // Parses the cached file, using the values stored by the most recent loadLyric call.
            lyric = new Lyric(lyricFile, playListItem);
            lyricView.setCurrentLyric(lyric);
            lyricView.setSentences(lyric.list);

            // Lines other than the current one are drawn grey; the current line is white and uses
            // a larger size.
            lyricView.setNotCurrentPaintColor(Color.rgb(173, 171, 172));
            lyricView.setCurrentPaintColor(Color.WHITE);

            lyricView.setLrcTextSize(getResources().getDimensionPixelSize(R.dimen.lyric_size));
            lyricView.setCurrentTextSize(getResources().getDimensionPixelSize(R.dimen.lyric_current_size));

            lyricView.setNotCurrentTypeface(Typeface.SERIF);

            lyricView.setLyricLineHeight(LyricFragment.this.getActivity().getResources().getDimensionPixelOffset(R.dimen.lyric_height));

        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(AppContext.instance, R.layout.fragment_lyric, null);
        lyricView = (LyricView) rootView.findViewById(R.id.audio_lrc);
        tipText = (TextView) rootView.findViewById(R.id.tv_lyric);
        // Any exception from the track lookup, such as an empty list or an out-of-range index, is
        // swallowed. The layout's default views are left as they are.
        try{
            loadLyric(AppContext.musicList.get(MusicService.currentIndex).getLrcurl(),
                    AppContext.musicList.get(MusicService.currentIndex).getTitle());
        }catch (Exception e){

        }

        return rootView;
    }

    public void loadLyric(final String url, final String musicName) {
        this.musicName = musicName;
        File file = lyricFile(musicName);
        playListItem = new PlayListItem(musicName, url, 0, true);
        if (file == null) {
            messageHandler.sendEmptyMessage(291);
            return;
        }
        // The cache file is missing. The no-lyrics tip stays up until a download succeeds, and on
        // a 2G network only a toast is shown and nothing is fetched.
        if (!file.exists()) {
            new Thread() {
                public void run() {
                    super.run();

                    LyricFragment.this.messageHandler.sendEmptyMessage(291);



                    try {
                        if (NetworkUtil.getNetworkType(getActivity()).equals("2G")) {
                            CommonUtil.showToast(AppContext.instance, "当前网络不顺畅!!");
                        } else {
                            downloadLyric(url, musicName);
                            LogUtil.info("yyy","what are");
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        LogUtil.info("yyy","MalformedURLException are");
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtil.info("yyy","IOException are");
                    }
                }
            }.start();
        } else {
            // The cache file exists, so it is parsed on mainHandler and the lyric view is shown.
            mainHandler.post(loadRunnable);
            messageHandler.sendEmptyMessage(1110);
        }
    }

    class LyricSyncRunnable implements Runnable {
        long interval = 100; // ms;

        public void run() {
            // Any exception in the loop other than an interrupted sleep ends the thread silently.
            try{
                // The loop stops when the player is gone or paused, or when onDestroy clears
                // running. After playback resumes, startSync must be called again.
                while (MusicService.player != null
                        && MusicService.player.isPlaying()&&running) {
                    // The playback time is set from this background thread; only the invalidate is
                    // posted to mainHandler.
                    lyricView.setPlaybackTime(MusicService.player.getCurrentPosition());
                    mainHandler.post(refreshRunnable);

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }catch (Exception e){

            }


        }
}

    public void startSync(){
        // Each call starts a new thread, which exits at once unless the player is already playing.
        new Thread(new LyricSyncRunnable()).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    //okhttp请求
    public void downloadLyric(String url, String name) throws IOException {
        // TextUtils.isEmpty covers both null and "", so neither is fetched and the no-lyrics tip
        // is shown.
        if (TextUtils.isEmpty(url)) {
            messageHandler.sendEmptyMessage(291);
            return;
        } else {
            ApiClient.fetchLyric(url, new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    messageHandler.sendEmptyMessage(291);
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // An error status or an empty body is treated the same as a failed request, so
                    // no error page is saved as the lyric.
                    String lrcContent = response.body().string();
                    if (response.isSuccessful() && lrcContent != null && !lrcContent.equals("")) {
                         /*utf-8 string to stream*/
                        InputStream lrcStream = new ByteArrayInputStream(lrcContent.getBytes("utf-8"));

                        // The body is re-encoded as UTF-8 bytes, and saveLyric copies that stream
                        // into the cache file before posting loadRunnable.
                        saveLyric(lrcStream, name);
                        messageHandler.sendEmptyMessage(1110);
                    } else {
                        messageHandler.sendEmptyMessage(291);
                    }
                }
            });


        }

    }

    //歌词缓存文件,须位于缓存目录内
    private File lyricFile(String name) {
        // Keeps cache files inside cacheDir by comparing canonical paths, with a trailing
        // separator so that a sibling directory such as cache2 does not pass. For example, "song"
        // gives .../cache/song.lrc and is returned, while "../x" resolves to
        // .../newsdianjing/x.lrc and yields null. An IOException also yields null.
        File base = new File(cacheDir);
        File file = new File(base, name + ".lrc");
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    //写入文本文件
    private void saveLyric(InputStream input, String filename) {

        int BUFFER_SIZE = 1024;
        byte[] buf = new byte[BUFFER_SIZE];

        File file = lyricFile(filename);
        if (file == null) {
            messageHandler.sendEmptyMessage(291);
            return;
        }
        // An existing cache file is never overwritten; it is only loaded.
        if (!file.exists()) {
            // 创建文件
            try {
                // Creates the cache directory on first use. Failures here are only logged, and
                // they surface when the output stream opens.
                file.getParentFile().mkdirs();
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            FileOutputStream out = null;
           BufferedInputStream bis = null;
          try {
                bis = new BufferedInputStream(input);
                out = new FileOutputStream(file);
                int size = 0;
                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((size = bis.read(buf)) != -1) {
                    out.write(buf, 0, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
              try {
                out.close();
                bis.close();
                input.close();
                // Posted only after the streams are closed, so the parser reads the complete file.
                mainHandler.post(loadRunnable);
              } catch (Exception e) {
                  e.printStackTrace();
              }

          }
        }else {

            mainHandler.post(loadRunnable);
        }
    }
}
