/*
 * Tests MusicService under Robolectric with no activity. Each test resets the player's statics,
 * creates the service, loads the first audio album's tracks from the server into
 * AppContext.musicList and broadcasts ACTION_START for track 0. The tests then drive the service
 * through broadcasts, shadowed call states, a headset broadcast and the audio-focus listener
 * captured from the shadow AudioManager. They advance the paused main looper by set amounts and
 * read the service's static fields. Because those statics outlive the service, freshPlayer runs
 * both before and after each test.
 */
package com.quabemex.news.dianjing;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music service with no screen: a track from the server plays on, the next follows, calls, headsets and other apps pause it. */
public class MusicServiceTest extends AppTest {

    private Context app;
    private ServiceController<MusicService> controller;
    private MusicService service;

    @Before
    public void startService() throws Exception {
        MusicTestSupport.freshPlayer();
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(MusicService.class).create();
        service = controller.get();
        AppContext.musicList = MusicTestSupport.firstAudioAlbum().getMusic();
        // as MusicActivity.playAt asks for a track
        app.sendBroadcast(new Intent(MusicService.ACTION_START).putExtra("PageNewsBean", AppContext.musicList.get(0)));
        // 200 ms covers the 100 ms preparation that freshPlayer sets, so the track is playing when
        // a test begins.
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

        // Tracks are 10 s long, so idling 10 000 ms reaches the end of the first track; the
        // further 200 ms lets the next track prepare (100 ms) and start.
        idle(10000);
        idle(200);
        assertEquals(1, MusicService.currentIndex);
        assertEquals("街角", MusicService.currentMusic.getTitle());
        assertTrue(MusicService.isPlayerPlaying());
    }

    @Test
    public void pausesForCallsHeadsetAndLostFocus() {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing must pause the player, and going back to idle must resume it without any other
        // broadcast.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());
        assertEquals(100011, AppConfig.STATE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
        assertEquals(100010, AppConfig.STATE);

        // A headset-plug broadcast with state 0 pauses playback; the toggle broadcast below is
        // what restarts it.
        app.sendBroadcast(new Intent("android.intent.action.HEADSET_PLUG").putExtra("state", 0));
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());

        app.sendBroadcast(new Intent(MusicService.ACTION_TOGGLE_PLAY));
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());
        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The last focus request is read after playback restarts, and its listener is then called
        // directly to simulate other apps taking focus.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(am).getLastAudioFocusRequest();
        // A transient loss pauses the player, and the gain that follows resumes it.
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle(10);
        assertFalse(MusicService.isPlayerPlaying());
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(10);
        assertTrue(MusicService.isPlayerPlaying());

        // another app ducks the music for a while and gives the focus back
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        // Ducking keeps the player running at volume 0.1. No idle comes between the listener call
        // and the assertion, so the volume changes on the calling thread at once.
        assertEquals(0.1f, shadowOf(MusicService.player).getLeftVolume(), 0);
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(MusicService.player).getLeftVolume(), 0);
    }

    @Test
    public void aTrackThatFailsWhilePreparingLeavesThePlayerStopped() {
        app.sendBroadcast(new Intent(MusicService.ACTION_START).putExtra("PageNewsBean", AppContext.musicList.get(1)));
        idle(10);
        // Only 10 ms have passed, so the error arrives before the 100 ms preparation has finished.
        shadowOf(MusicService.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(10);
        assertEquals(100011, AppConfig.STATE);
    }

    @Test
    public void previousOnAnEmptyQueueStaysAtTheStart() {
        // With an empty queue and index 0, ACTION_PREVIOUS must leave the index at 0 rather than
        // move it below.
        AppContext.musicList = new ArrayList<>();
        MusicService.currentIndex = 0;
        app.sendBroadcast(new Intent(MusicService.ACTION_PREVIOUS));
        idle(10);
        assertEquals(0, MusicService.currentIndex);
    }

    @Test
    public void aDestroyedServiceLetsGoOfItsReceiversCallListenerAndPlayer() {
        // destroy() runs onDestroy. The checks that follow expect the static player cleared, the
        // ACTION_START and headset receivers unregistered, and the phone listener set to
        // LISTEN_NONE.
        controller.destroy();
        assertNull(MusicService.player);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(MusicService.ACTION_START)));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("android.intent.action.HEADSET_PLUG")));
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }
}
