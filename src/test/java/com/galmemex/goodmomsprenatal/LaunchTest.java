/*
 * Covers three things: the launch screen's delayed notice, whether R.java ids match the packaged
 * resources, and whether the list and player layouts fit a small phone screen. Time on the main
 * looper moves only when it is idled by hand, so the notice's delay is measured in idled
 * milliseconds. The layout test draws with native graphics on a 320 by 480 dp portrait mdpi
 * screen, so views get real sizes and positions.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends Device {
	@Test
	public void noticeAfterLoadingOpensListAndCanBeSkipped() {
		ActivityController<GoodMomsPrenatal> left = Robolectric.buildActivity(GoodMomsPrenatal.class).setup();
		idleFor(1000);
		// Leaving at 1000 ms and destroying the screen must cancel the pending notice, and idling
		// another 2600 ms afterwards shows no dialog.
		pressBack(left.get());
		left.pause().stop().destroy();
		idleFor(2600);
		assertNull(ShadowDialog.getLatestDialog());

		GoodMomsPrenatal first = Robolectric.buildActivity(GoodMomsPrenatal.class).setup().get();
		// The notice must appear between 2500 and 2600 ms after launch.
		idleFor(2500);
		assertNull(ShadowDialog.getLatestDialog());
		idleFor(100);
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals(app.getText(R.string.dialog_title_warn), shadowOf(notice).getTitle());
		((CheckBox) notice.findViewById(R.id.network_notview)).setChecked(true);
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
		Intent next = shadowOf(first).getNextStartedActivity();
		assertEquals(MP3ListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(first.isFinishing());

		ShadowDialog.reset();
		GoodMomsPrenatal second = Robolectric.buildActivity(GoodMomsPrenatal.class).setup().get();
		idleFor(2600);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MP3ListActivity.class.getName(),
				shadowOf(second).getNextStartedActivity().getComponent().getClassName());
		assertFalse(notice.isShowing());
	}

	@Test
	public void resourcesCarryTheIdsOfRJava() throws Exception {
		int checked = 0;
		for (Class<?> type : R.class.getClasses())
			for (java.lang.reflect.Field field : type.getFields())
				if (field.getType() == int.class && type != R.styleable.class) {
					int id = app.getResources().getIdentifier(field.getName(), type.getSimpleName(), app.getPackageName());
					if (id != 0) {
						assertEquals(field.getName(), field.getInt(null), id);
						checked++;
					}
				}
		// The count guards against a loop that silently checks nothing.
		assertTrue(checked > 150);
	}

	@Test
	@Config(qualifiers = "w320dp-h480dp-port-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void listAndPlayerFitAPhoneScreen() throws Exception {
		MP3ListActivity list = openList();
		assertOnScreen(list, R.id.main_bg, android.R.id.list, R.id.btn_menu1, R.id.btn_menu2, R.id.btn_menu3,
				R.id.btn_menu4, R.id.btn_text1, R.id.btn_text2, R.id.btn_text3, R.id.btn_text4, R.id.btn_play,
				R.id.btn_download, R.id.btn_add, R.id.btn_refresh, R.id.btn_delete, R.id.all_check,
				R.id.layout_ad01, R.id.adview, R.id.layout_ad02, R.id.xmladview);
		ListView rows = list.getListView();
		assertTrue(rows.getChildCount() > 0);
		assertOnScreen(rows.getChildAt(0));
		touch(list, rows.getChildAt(0));
		assertTrue(rows.isItemChecked(0));

		MP3PlayerActivity player = playBoth();
		assertOnScreen(player, R.id.mp3player_bg, R.id.mp3_playtitle, R.id.mp3_seekbar, R.id.mp3_current_time,
				R.id.mp3_total_time, R.id.mp3_previous, R.id.mp3_play, R.id.mp3_stop, R.id.mp3_next, R.id.mp3_repeat,
				R.id.mp3_repeat_button, R.id.mp3_timer_set, R.id.mp3_shuffle_button, R.id.layout_ad01, R.id.adview,
				R.id.layout_ad02, R.id.xmladview);
	}

	/** Each shown view has a size and lies wholly inside the screen. */
	static void assertOnScreen(Activity screen, int... ids) {
		for (int id : ids) {
			View view = screen.findViewById(id);
			// Views that are not shown, such as a hidden banner layout, are skipped, so only what
			// the user can see must fit.
			if (view.isShown())
				assertOnScreen(view);
		}
	}

	static void assertOnScreen(View view) {
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		String where = view + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
		assertTrue(where, view.getWidth() > 0 && view.getHeight() > 0);
		// Example: with a widthPixels of 320, a 100-pixel-wide view at x 220 ends exactly at 320
		// and passes, while one at x 221 fails.
		assertTrue(where, at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= screen.widthPixels
				&& at[1] + view.getHeight() <= screen.heightPixels);
	}

	/** A finger's tap on the middle of the view. */
	static void touch(Activity screen, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Aims at the centre: a row at 0,100 that is 320 by 60 is touched at 160,130, in window
		// coordinates because the activity dispatches to its window.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 500 ms lets any click the view posts run before the row's checked state is read.
		idleFor(500);
	}
}
