package com.quabemex.news.dianjing;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music service with no screen: a track from the server plays on, the next follows, calls, headsets and other apps pause it. */
public class MusicServiceTest extends AppTest {

    private Context app;
    private MusicService service;

    @Before
    public void startService() throws Exception {
        MusicTestSupport.freshPlayer();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        AppContext.musicList = MusicTestSupport.firstAudioAlbum().getMusic();
        // as MusicActivity.playAt asks for a track
        app.sendBroadcast(new Intent(MusicService.ACTION_START).putExtra("PageNewsBean", AppContext.musicList.get(0)));
        idle(200);
    }

    @After
    public void forgetTheMusic() {
        MusicTestSupport.freshPlayer(); // the player's statics outlive the test
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsWithoutScreenAndGoesOnToTheNextTrackAtTheEnd() {
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals(100010, AppConfig.STATE);
        assertEquals("晨光", MusicService.currentMusic.getTitle());

        idle(10000);
        idle(200);
        assertEquals(1, MusicService.currentIndex);
        assertEquals("街角", MusicService.currentMusic.getTitle());
        assertTrue(MusicService.isPlayerPlaying());
    }

    @Test
    public void pausesForCallsHeadsetAndLostFocus() {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());
        assertEquals(100011, AppConfig.STATE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals(100010, AppConfig.STATE);

        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());

        app.sendBroadcast(new Intent(MusicService.ACTION_TOGGLE_PLAY));
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(am).getLastAudioFocusRequest();
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
    }
}
