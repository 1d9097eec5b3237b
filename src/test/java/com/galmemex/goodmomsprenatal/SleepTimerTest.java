/*
 * Robolectric tests of the player's sleep timer. The test opens the TimePicker dialog from the
 * timer button and reads the stored stop time from MP3GlobalVar.finishTime, counted in minutes
 * since midnight, with -1 meaning none. Confirming a time stores it, shows the time left and
 * schedules one alarm. The test then checks that AlarmReceiver stops playback only for the timer's
 * extra while the service is marked running. The tests share static player state through
 * MP3GlobalVar.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TimePicker;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest extends Device {
	/**
	 * The picker is looked up in whichever dialog the timer button just showed.
	 */
	static TimePicker openTimer(MP3PlayerActivity player) {
		click(player, R.id.mp3_timer_set);
		return (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker_to);
	}

	@Test
	public void dialogShowsTheStoredTimeOrNow() throws Exception {
		MP3PlayerActivity player = playBoth();
		// 23 * 60 + 5 = 1385 minutes, so the picker should open at 23:05.
		MP3GlobalVar.finishTime = 23 * 60 + 5;
		TimePicker picker = openTimer(player);
		assertEquals(23, (int) picker.getCurrentHour());
		assertEquals(5, (int) picker.getCurrentMinute());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog was dismissed with Cancel, so finishTime stays as it was; the idle call runs
		// any work queued by that click.
		idleFor(0);

		// With no stored time, the dialog falls back to the clock.
		MP3GlobalVar.finishTime = -1;
		Calendar now = Calendar.getInstance();
		picker = openTimer(player);
		int shown = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// The minute may turn between the read and the open, so the next one is also accepted; the
		// modulo wraps 1439 to 0 at midnight.
		assertTrue(shown == minutes || shown == (minutes + 1) % 1440);
	}

	/** Sets the timer that many minutes ahead of this minute; returns the alarm's time. */
	Calendar setTimer(MP3PlayerActivity player, int minutesAhead) throws InterruptedException {
		// Seconds 0–1 and 58–59 are skipped so the minute read here stays the same through the
		// dialog and the remaining-time calculation.
		while (Calendar.getInstance().get(Calendar.SECOND) < 2 || Calendar.getInstance().get(Calendar.SECOND) > 57)
			Thread.sleep(200);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.MINUTE, minutesAhead);
		TimePicker picker = openTimer(player);
		picker.setCurrentHour(at.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(at.get(Calendar.MINUTE));
		confirm();
		return at;
	}

	@Test
	public void setSchedulesTheStopAndTellsTheTimeLeft() throws Exception {
		MP3PlayerActivity player = playBoth();
		// The toast names one minute fewer than the minutes ahead: 31 becomes 30.
		setTimer(player, 31);
		assertEquals("30분 후에 Play가 종료됩니다.", ShadowToast.getTextOfLatestToast());
		Calendar at = setTimer(player, 76);
		// 76 minutes ahead gives 75 minutes, shown as 1 hour 15 minutes.
		assertEquals("1시간 15분 후에 Play가 종료됩니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE), MP3GlobalVar.finishTime);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Only one alarm remains after two settings, so the second setting replaced the first.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		Calendar fires = Calendar.getInstance();
		fires.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(at.get(Calendar.HOUR_OF_DAY), fires.get(Calendar.HOUR_OF_DAY));
		assertEquals(at.get(Calendar.MINUTE), fires.get(Calendar.MINUTE));
		// The alarm fires at second 1 of the chosen minute.
		assertEquals(1, fires.get(Calendar.SECOND));

		serviceRunning(true);
		// Firing the scheduled PendingIntent while the service counts as running stops the player.
		alarm.operation.send();
		idleFor(0);
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
	}

	@Test
	public void alarmReceiverActsOnlyOnTheTimerWhileTheServiceRuns() throws Exception {
		playBoth();
		// The isTimerStop extra marks an intent as the timer's.
		Intent timer = new Intent(app, AlarmReceiver.class).putExtra("isTimerStop", true);
		new AlarmReceiver().onReceive(app, timer);
		// While the service is not marked running, even the timer intent leaves playback on.
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		serviceRunning(true);
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra("other", true));
		// Any other extra is ignored, even while the service is running.
		assertTrue(MP3GlobalVar.mMediaPlayer.isPlaying());
		new AlarmReceiver().onReceive(app, timer);
		assertFalse(MP3GlobalVar.mMediaPlayer.isPlaying());
	}
}
