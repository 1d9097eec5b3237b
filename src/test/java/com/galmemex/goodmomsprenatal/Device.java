package com.galmemex.goodmomsprenatal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListAdapter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import media.MediaStoreProvider;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import server.ContentServer;

/**
 * What a device and the content server would give the app: the content server stand-in on a
 * folder of two songs, mounted external storage with the MediaStore stand-in, media durations,
 * and the running-service list. The app's static player state outlives a test, so it is reset.
 */
abstract class Device {
	static final int SONG_MS = 180000;

	File songs;
	ContentServer server;
	Application app;
	ActivityController<MP3PlayerActivity> playerScreen;
	/** Screens whose polling threads must end with the test, as they would on a device. */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		songs = Files.createTempDirectory("songs").toFile();
		addSong("Brahms-Lullaby.mp3", 1200);
		addSong("Mozart-Cradle-Song.mp3", 800);
		server = new ContentServer(songs, 80);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));

		MP3GlobalVar.mMediaPlayer = null;
		MP3GlobalVar.mPrevIdx = "";
		MP3GlobalVar.mIsPause = false;
		MP3GlobalVar.isStopPress = false;
		MP3GlobalVar.mRestartFlag = false;
		MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_OFF;
		MP3GlobalVar.shuffleState = MP3GlobalVar.SHUFFLE_OFF;
		MP3GlobalVar.mSelectRepeatSetting = -1;
		MP3GlobalVar.finishTime = -1;
	}

	@After
	public void tearDownDevice() {
		for (ActivityController<?> screen : screens)
			screen.destroy();
		if (server != null)
			server.stop();
	}

	File addSong(String name, int size) throws Exception {
		File song = new File(songs, name);
		Files.write(song.toPath(), new byte[size]);
		return song;
	}

	/** Lists the player service among the running ones, as a device does once it was started. */
	void serviceRunning(boolean running) {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
		if (running) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, MP3PlayerService.class);
			list.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while the app's own threads work, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			idleFor(50);
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("timed out");
	}

	/** Gives the app's threads time to finish and runs what they posted. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			idleFor(50);
		}
	}

	MP3ListActivity openList() throws InterruptedException {
		int checks = server == null ? 0 : server.requests("/mp3/mp3_list_check.php") + 1;
		MP3ListActivity list = Robolectric.buildActivity(MP3ListActivity.class).setup().get();
		waitUntil(() -> server == null || server.requests("/mp3/mp3_list_check.php") == checks);
		settle();
		return list;
	}

	/** Chooses both songs of the list tab and plays them, as the user does. */
	MP3PlayerActivity playBoth() throws InterruptedException {
		MP3ListActivity list = openList();
		tap(list, 0);
		tap(list, 1);
		return play(list);
	}

	/** Presses play on the list and opens the player screen it starts. */
	MP3PlayerActivity play(MP3ListActivity list) {
		list.mBtn_play.performClick();
		Intent play = shadowOf(list).getNextStartedActivity();
		playerScreen = Robolectric.buildActivity(MP3PlayerActivity.class, play).setup();
		screens.add(playerScreen);
		return playerScreen.get();
	}

	MP3PlayerActivity reopenPlayer() {
		ActivityController<MP3PlayerActivity> screen = Robolectric.buildActivity(MP3PlayerActivity.class).setup();
		screens.add(screen);
		return screen.get();
	}

	/** Picks an options-menu item by its title, as the user does. */
	static void choose(Activity screen, int title) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(screen.getString(title)))
				screen.onOptionsItemSelected(menu.getItem(i));
	}

	static void click(MP3PlayerActivity player, int button) {
		player.findViewById(button).performClick();
	}

	static void pressBack(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void tap(MP3ListActivity list, int row) {
		shadowOf(list.getListView()).performItemClick(row);
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(0);
	}

	void waitForToast(int text) throws InterruptedException {
		waitUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	static List<String> titles(MP3ListActivity list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((ItemList) adapter.getItem(i)).getListText1());
		return titles;
	}

	List<String> rows(String sql) {
		MusicDbAdapter db = new MusicDbAdapter(app).open();
		List<String> rows = new ArrayList<String>();
		Cursor c = db.getCursorByQuery(sql);
		while (c.moveToNext())
			rows.add(c.getString(0));
		c.close();
		db.close();
		return rows;
	}
}
