/*
 * Runs the player service the app asked for and checks what it does when a song ends, under
 * repeat-one, and around phone calls. Each test builds the service from the intent the app last
 * started and lists it as running. The title of notification 0 tracks the current song.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest extends Device {
	/** Starts the service the app asked for, as a device does, and lists it as running. */
	void startService() {
		serviceRunning(true);
		// Must run after the app has started the service, because it takes that pending intent; it
		// calls create, then onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(MP3PlayerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	String notificationTitle() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(nm).getNotification(0);
		return shown == null ? null : String.valueOf(shadowOf(shown).getContentTitle());
	}

	@Test
	public void songEndPlaysTheNextAndTheNotificationFollows() throws Exception {
		playBoth();
		playerScreen.pause();
		startService();
		waitUntil(() -> "Brahms-Lullaby".equals(notificationTitle()));
		// Idling one song length, 180000 ms, ends song 1, so the play count moves to 1 and song 2
		// is reported to the server once.
		idleFor(SONG_MS);
		assertEquals(1, MP3GlobalVar.mPlayCount);
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		waitUntil(() -> "Mozart-Cradle-Song".equals(notificationTitle()));
		waitUntil(() -> server.playCount("2") == 1);

		idleFor(SONG_MS);
		// At the end of the last song with repeat off, playback stops and the count stays on the
		// last index.
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(1, MP3GlobalVar.mPlayCount);
	}

	@Test
	public void repeatOnePlaysTheSameSongAgain() throws Exception {
		click(playBoth(), R.id.mp3_repeat_button);
		startService();
		idleFor(SONG_MS);
		assertEquals(0, MP3GlobalVar.mPlayCount);
		assertEquals("Brahms-Lullaby", MP3GlobalVar.mCurrentTitle);
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		waitUntil(() -> server.playCount("1") == 2);
	}

	@Test
	public void aCallPausesAndItsEndResumesOnlyWhatItPaused() throws Exception {
		MP3PlayerActivity player = playBoth();
		startService();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (int call : new int[] { TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK }) {
			shadowOf(phone).setCallState(call);
			idleFor(0);
			assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
			idleFor(0);
			assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		}
		click(player, R.id.mp3_play);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A call that starts while the user has paused must not resume playback when it ends.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idleFor(0);
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
	}
}
