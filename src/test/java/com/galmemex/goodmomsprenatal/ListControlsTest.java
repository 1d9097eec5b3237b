/*
 * Exercises the list screen's row checks, tab switching without external storage, the options
 * menu, the back key and the banner swap. Check marks are read from the drawable of a freshly
 * built row view. Menu items are picked through choose, which builds a menu and selects the item
 * whose title matches.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListControlsTest extends Device {
	static int checkImage(MP3ListActivity list, int row) {
		// A new row view is built from the adapter on each call, so the check image shows the
		// adapter's current state and not an old child view; the method returns the drawable's
		// resource id.
		View view = list.getListAdapter().getView(row, null, list.getListView());
		ImageView check = (ImageView) view.findViewById(R.id.listitem_check);
		return shadowOf(check.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tapTogglesARowAndAllChecksOrClears() throws Exception {
		MP3ListActivity list = openList();
		tap(list, 1);
		assertEquals(R.drawable.checkbox_on, checkImage(list, 1));
		assertEquals(R.drawable.checkbox_off, checkImage(list, 0));
		tap(list, 1);
		assertEquals(R.drawable.checkbox_off, checkImage(list, 1));

		list.mBtn_allcheck.performClick();
		assertEquals(R.drawable.checkbox_on, checkImage(list, 0));
		assertEquals(R.drawable.checkbox_on, checkImage(list, 1));
		list.mBtn_allcheck.performClick();
		assertEquals(R.drawable.checkbox_off, checkImage(list, 0));
		assertEquals(R.drawable.checkbox_off, checkImage(list, 1));
		// With only row 0 checked, the all-check button checks every row instead of clearing them,
		// and the list view's own checked state agrees.
		tap(list, 0);
		list.mBtn_allcheck.performClick();
		assertEquals(R.drawable.checkbox_on, checkImage(list, 1));
		assertTrue(list.getListView().isItemChecked(1));

		// Tab 4 holds no favorites here, so it has no adapter, and all-check must cope with that
		// and leave it null.
		list.mBtn_menu4.performClick();
		list.mBtn_allcheck.performClick();
		assertNull(list.getListAdapter());
	}

	@Test
	public void tabsNeedingStorageStayOffWithoutIt() throws Exception {
		MP3ListActivity list = openList();
		// Storage is removed only after the list has loaded, so each storage tab must refuse with
		// a toast while tab 1 stays selected with its two rows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		for (View tab : new View[] { list.mBtn_menu2, list.mBtn_menu3, list.mBtn_menu4 }) {
			ShadowToast.reset();
			tab.performClick();
			idleFor(0);
			assertEquals(app.getString(R.string.sdcard_notexist), ShadowToast.getTextOfLatestToast());
		}
		assertEquals(Color.BLACK, list.mBtn_text1.getCurrentTextColor());
		assertEquals(2, list.getListAdapter().getCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tap(list, 0);
		list.mBtn_play.performClick();
		// Playing from tab 1 passes play kind 0 to the player.
		assertEquals(0, shadowOf(list).getNextStartedActivity().getIntExtra("mp3PlayKind", -1));
	}

	@Test
	public void menusAndBack() throws Exception {
		MP3ListActivity list = openList();
		choose(list, R.string.option_menu_help);
		assertEquals(app.getText(R.string.dialog_title_help), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		choose(list, R.string.option_menu_play);
		// While no player service is listed as running, the play option only warns and starts
		// nothing.
		assertEquals(app.getString(R.string.select_play_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());

		choose(list, R.string.option_menu_send);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://market.android.com/details?id=com.galmemex.goodmomsprenatal",
				send.getStringExtra(Intent.EXTRA_TEXT));

		// Once the service is listed as running, the same option opens the player, and back no
		// longer finishes the list.
		serviceRunning(true);
		choose(list, R.string.option_menu_play);
		assertEquals(MP3PlayerActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		pressBack(list);
		assertFalse(list.isFinishing());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(0, new Notification());
		// Exit must stop the player service, clear the notification posted just above and kill the
		// process.
		choose(list, R.string.option_menu_exit);
		assertEquals(MP3PlayerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, shadowOf(nm).size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backWithoutPlayerFinishes() throws Exception {
		MP3ListActivity list = openList();
		pressBack(list);
		assertTrue(list.isFinishing());
	}

	static void stepUntil(BooleanSupplier condition) {
		// Runs at most 20 queued main-looper tasks, one at a time, so the test can stop at the
		// exact task that swaps the banners.
		for (int i = 0; i < 20 && !condition.getAsBoolean(); i++)
			ShadowLooper.runMainLooperOneTask();
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void caulyBannerFallsBackToAdamAndBack() throws Exception {
		// Only create runs, so the banner layouts start in their first arrangement: layout_ad02
		// shown and layout_ad01 gone.
		MP3ListActivity list = Robolectric.buildActivity(MP3ListActivity.class).create().get();
		View adam = list.findViewById(R.id.layout_ad01), cauly = list.findViewById(R.id.layout_ad02);
		assertEquals(View.VISIBLE, cauly.getVisibility());
		assertEquals(View.GONE, adam.getVisibility());
		stepUntil(() -> adam.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cauly.getVisibility());
		stepUntil(() -> cauly.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, adam.getVisibility());
		settle();
	}
}
