/*
 * Tests the player screen opened from the list with both songs chosen. It covers what the screen
 * plays and shows, the play, stop, next, previous, repeat, shuffle and section-repeat buttons,
 * seeking, background swipes, menus and reopening. State is read back from the shared MP3GlobalVar
 * fields and from the drawable resource ids of buttons. Playback time moves only as the main
 * looper is idled, and each song lasts 180000 ms.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends Device {
	static int image(MP3PlayerActivity player, int button) {
		// Returns the resource id that the button's current drawable was made from, so a state
		// change shows up as a different id.
		return shadowOf(((ImageButton) player.findViewById(button)).getDrawable()).getCreatedFromResId();
	}

	static String text(MP3PlayerActivity player, int view) {
		return ((TextView) player.findViewById(view)).getText().toString();
	}

	@Test
	public void playsTheFirstChosenSongAndReportsIt() throws Exception {
		MP3PlayerActivity player = playBoth();
		assertEquals(Arrays.asList("1", "2"), MP3GlobalVar.selectMp3Idx);
		assertEquals(Arrays.asList("Brahms-Lullaby", "Mozart-Cradle-Song"), MP3GlobalVar.selectMp3Title);
		// Entries keep list order, and the second song's play path points at that file name in the
		// server's mp3 files path.
		assertEquals("http://mp3.example/mp3/files/Mozart-Cradle-Song.mp3", MP3GlobalVar.selectMp3Playpath.get(1));
		assertEquals(0, MP3GlobalVar.selectMp3PlayKind);
		assertEquals("Brahms-Lullaby", text(player, R.id.mp3_playtitle));
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.player_button_pause, image(player, R.id.mp3_play));
		// 180000 ms shows as 03:00, minutes and seconds with two digits each.
		assertEquals("03:00", text(player, R.id.mp3_total_time));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MP3PlayerService.class.getName(), service.getComponent().getClassName());
		waitUntil(() -> server.playCount("1") == 1);
		// Only the song being played is reported, so song 2 has no play yet.
		assertEquals(0, server.playCount("2"));
	}

	@Test
	public void aSongWhoseFileIsGoneShowsStopped() throws Exception {
		MusicDbAdapter db = new MusicDbAdapter(app).open();
		// The row points at 1.mp3 in the files folder, and no such file exists there.
		db.insertMp3DownListRow(1, "Brahms-Lullaby", "", "", "", app.getFilesDir() + "/1.mp3");
		db.close();
		MP3ListActivity list = openList();
		tap(list, 0);
		MP3PlayerActivity player = play(list);
		settle();
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(MP3GlobalVar.PLAYER_STATE_STOP, MP3GlobalVar.mPlayerState);
		assertEquals(R.drawable.player_button_play, image(player, R.id.mp3_play));
	}

	@Test
	public void playWithNothingChosenOnlyWarns() throws Exception {
		MP3ListActivity list = openList();
		list.mBtn_play.performClick();
		assertEquals(app.getString(R.string.select_list_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	static int position() {
		return MP3GlobalVar.mMediaPlayer.getCurrentPosition();
	}

	@Test
	public void playPausesResumesAndStops() throws Exception {
		MP3PlayerActivity player = playBoth();
		click(player, R.id.mp3_play);
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.player_button_play, image(player, R.id.mp3_play));
		click(player, R.id.mp3_play);
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.player_button_pause, image(player, R.id.mp3_play));
		click(player, R.id.mp3_stop);
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
		assertEquals(R.drawable.player_button_play, image(player, R.id.mp3_play));
		click(player, R.id.mp3_play);
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		// After stop, play starts again from the beginning, so the position is under one second
		// rather than where playback stopped.
		assertTrue(position() < 1000);
	}

	@Test
	public void nextAndPreviousStopAtTheEndsUnlessRepeatAll() throws Exception {
		MP3PlayerActivity player = playBoth();
		click(player, R.id.mp3_next);
		waitUntil(() -> text(player, R.id.mp3_playtitle).equals("Mozart-Cradle-Song"));
		// With repeat off, next on the last song leaves the index at 1, and two previous clicks
		// likewise stop at song 0.
		click(player, R.id.mp3_next);
		assertEquals(1, MP3GlobalVar.mPlayCount);
		click(player, R.id.mp3_previous);
		click(player, R.id.mp3_previous);
		assertEquals("Brahms-Lullaby", MP3GlobalVar.mCurrentTitle);
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());

		int[] repeatImages = { R.drawable.player_icon_repeat_one, R.drawable.player_icon_repeat_all };
		// Each click moves repeat one step, from off to one and then from one to all; a third
		// click below returns it to off.
		for (int repeatImage : repeatImages) {
			click(player, R.id.mp3_repeat_button);
			assertEquals(repeatImage, image(player, R.id.mp3_repeat_button));
		}
		// With repeat all, previous on the first song wraps to the last, and next on the last
		// wraps to the first.
		click(player, R.id.mp3_previous);
		assertEquals("Mozart-Cradle-Song", MP3GlobalVar.mCurrentTitle);
		click(player, R.id.mp3_next);
		assertEquals("Brahms-Lullaby", MP3GlobalVar.mCurrentTitle);
		click(player, R.id.mp3_repeat_button);
		assertEquals(R.drawable.player_icon_repeat_off, image(player, R.id.mp3_repeat_button));
		assertEquals(MP3GlobalVar.REPEAT_OFF, MP3GlobalVar.repeatState);
	}

	@Test
	public void shuffleKeepsTheCurrentSongAndRestoresItsPlace() throws Exception {
		MP3PlayerActivity player = playBoth();
		click(player, R.id.mp3_next);
		click(player, R.id.mp3_shuffle_button);
		assertEquals(R.drawable.player_icon_shuffle_on, image(player, R.id.mp3_shuffle_button));
		// Turning shuffle on while song 2 plays puts its index 1 first in the play order, so the
		// count becomes 0; with two songs the order is 1 then 0.
		assertEquals(0, MP3GlobalVar.mPlayCount);
		assertEquals(1, MP3GlobalVar.playOrder[0]);
		assertEquals(0, MP3GlobalVar.playOrder[1]);
		click(player, R.id.mp3_shuffle_button);
		assertEquals(R.drawable.player_icon_shuffle_off, image(player, R.id.mp3_shuffle_button));
		// Turning shuffle off restores list order and moves the count back to 1, so the same song
		// keeps playing.
		assertEquals(1, MP3GlobalVar.mPlayCount);
		assertEquals(0, MP3GlobalVar.playOrder[0]);
		assertEquals("Mozart-Cradle-Song", MP3GlobalVar.mCurrentTitle);
	}

	@Test
	public void sectionRepeatLoopsFromBBackToA() throws Exception {
		MP3PlayerActivity player = playBoth();
		idleFor(10000);
		// Point A is set near 10000 ms, and next and previous are disabled while a section is
		// being marked.
		click(player, R.id.mp3_repeat);
		assertEquals(R.drawable.player_button_part_repeat_1, image(player, R.id.mp3_repeat));
		assertFalse(player.findViewById(R.id.mp3_next).isEnabled());
		assertFalse(player.findViewById(R.id.mp3_previous).isEnabled());
		idleFor(5000);
		// Point B is set near 15000 ms, and the seek bar is locked while the section loops.
		click(player, R.id.mp3_repeat);
		assertEquals(R.drawable.player_button_part_repeat_2, image(player, R.id.mp3_repeat));
		assertFalse(player.findViewById(R.id.mp3_seekbar).isEnabled());
		idleFor(1000);
		// After playback runs past B, the position must jump back into the section between 10000
		// and 15000 ms.
		waitUntil(() -> position() < 15000);
		assertTrue(position() >= 10000);
		// A third click ends the section repeat and unlocks the controls.
		click(player, R.id.mp3_repeat);
		assertEquals(R.drawable.player_button_part_repeat_0, image(player, R.id.mp3_repeat));
		assertTrue(player.findViewById(R.id.mp3_seekbar).isEnabled());
		assertTrue(player.findViewById(R.id.mp3_next).isEnabled());
	}

	@Test
	public void seekBarSeeksAndTimesShowAsMinutesAndSeconds() throws Exception {
		MP3PlayerActivity player = playBoth();
		click(player, R.id.mp3_play);
		SeekBar bar = (SeekBar) player.findViewById(R.id.mp3_seekbar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(250);
		listener.onStopTrackingTouch(bar);
		idleFor(0);
		// Progress 250 lands on 45000 ms, a quarter of the 180000 ms song, and the current time
		// then shows 00:45.
		assertEquals(SONG_MS / 4, position());
		waitUntil(() -> text(player, R.id.mp3_current_time).equals("00:45"));
		assertEquals(250, bar.getProgress());
	}

	static void touch(MP3PlayerActivity player, float from, float to) {
		// Only x varies, with y fixed at 10; a move is sent only when the finger travels, so equal
		// from and to values make a tap.
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
		if (from != to)
			player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
		player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
	}

	static int background(MP3PlayerActivity player) {
		return shadowOf(player.findViewById(R.id.mp3player_bg).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tapOrSwipeChangesTheBackground() throws Exception {
		MP3PlayerActivity player = playBoth();
		int shown = MP3GlobalVar.mCurrentBack;
		touch(player, 100, 100);
		// A tap switches to another background, and the image shown must be the mBackground entry
		// at the new index.
		assertTrue(MP3GlobalVar.mCurrentBack != shown);
		assertEquals(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack], background(player));
		MP3GlobalVar.mCurrentBack = MP3GlobalVar.mTotalBackNum - 1;
		// From the last index, a right-to-left swipe wraps to index 0, and a left-to-right swipe
		// from 0 then wraps back to the last index.
		touch(player, 300, 100);
		assertEquals(MP3GlobalVar.mBackground[0], background(player));
		touch(player, 100, 300);
		assertEquals(MP3GlobalVar.mBackground[MP3GlobalVar.mTotalBackNum - 1], background(player));
	}

	@Test
	public void menusAndBackWhilePlaying() throws Exception {
		MP3PlayerActivity player = playBoth();
		choose(player, R.string.option_menu_help);
		assertEquals(app.getText(R.string.dialog_title_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Back while playing keeps the screen, unlike back after stop further below.
		pressBack(player);
		assertFalse(player.isFinishing());

		serviceRunning(true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new Notification());
		// Exit stops the service, clears the notification posted above and kills the process.
		choose(player, R.string.option_menu_exit);
		assertEquals(MP3PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backOrListFinishWhenNotPlaying() throws Exception {
		MP3PlayerActivity player = playBoth();
		click(player, R.id.mp3_stop);
		pressBack(player);
		assertTrue(player.isFinishing());
		MP3PlayerActivity reopened = reopenPlayer();
		// With playback stopped, the list option also finishes a player screen that was opened
		// again.
		choose(reopened, R.string.option_menu_list);
		assertTrue(reopened.isFinishing());
	}

	@Test
	public void reopeningWhilePlayingRebuildsTheScreenWithoutRestarting() throws Exception {
		playBoth();
		MediaPlayer playing = MP3GlobalVar.mMediaPlayer;
		idleFor(20000);
		MP3PlayerActivity reopened = reopenPlayer();
		// Opening the player again after 20000 ms keeps the same MediaPlayer and position, and
		// rebuilds the title, total time, pause image and repeat image from the shared state.
		assertSame(playing, MP3GlobalVar.mMediaPlayer);
		assertTrue(position() >= 20000);
		assertEquals("Brahms-Lullaby", text(reopened, R.id.mp3_playtitle));
		assertEquals("03:00", text(reopened, R.id.mp3_total_time));
		assertEquals(R.drawable.player_button_pause, image(reopened, R.id.mp3_play));
		assertEquals(R.drawable.player_icon_repeat_off, image(reopened, R.id.mp3_repeat_button));
	}
}
