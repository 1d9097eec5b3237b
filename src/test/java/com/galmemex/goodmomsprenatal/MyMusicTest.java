/*
 * Tests tab 3, which scans external storage for mp3 files into the mp3musiclist table, and tab 4,
 * which lists the mp3favoritelist table. Test files are 10 empty bytes placed under the external
 * storage root. scanTab3 waits for the scan's toast and then clears toasts, so later checks see
 * only new ones.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyMusicTest extends Device {
	File music(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// Creates parent folders such as Music or Download below the storage root first.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[10]);
		return file;
	}

	MP3ListActivity scanTab3(int toast) throws Exception {
		MP3ListActivity list = openList();
		list.mBtn_menu3.performClick();
		waitForToast(toast);
		ShadowToast.reset();
		return list;
	}

	@Test
	public void firstOpenScansOnceAndRefreshRescans() throws Exception {
		File ocean = music("Music/Ocean.mp3");
		// A non-mp3 file next to the song must be ignored by the scan.
		music("Music/notes.txt");
		MP3ListActivity list = scanTab3(R.string.mp3musiclist_refresh);
		assertEquals(Arrays.asList("Ocean"), titles(list));
		assertEquals(Arrays.asList(ocean.getPath()), rows("select playpath from mp3musiclist"));

		// This file is added after the first scan and has an upper-case extension, so it should
		// appear only once refresh rescans.
		music("Download/Birds.MP3");
		list.mBtn_menu1.performClick();
		list.mBtn_menu3.performClick();
		// Switching tabs away and back must reuse the first scan, and the waits give a rescan time
		// to show up if one ran.
		Thread.sleep(1500);
		settle();
		assertEquals(Arrays.asList("Ocean"), titles(list));

		list.mBtn_refresh.performClick();
		waitForToast(R.string.mp3musiclist_refresh);
		assertEquals(Arrays.asList("Birds", "Ocean"), titles(list));
		// The rescan must reach the media scanner by path, with the storage root as the only saved
		// path, and never through a media-mounted broadcast.
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			assertFalse(Intent.ACTION_MEDIA_MOUNTED.equals(sent.getAction()));
		assertEquals(Collections.singleton(Environment.getExternalStorageDirectory().getPath()),
				ShadowMediaScannerConnection.getSavedPaths());
	}

	@Test
	public void noMp3FileOnTheDevice() throws Exception {
		music("Music/notes.txt");
		MP3ListActivity list = scanTab3(R.string.not_mp3_file);
		assertEquals(Collections.emptyList(), rows("select _id from mp3musiclist"));
		assertEquals(null, list.getListAdapter());
		list.mBtn_add.performClick();
		assertEquals(app.getString(R.string.select_list_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsChosenToFavoritesAndDeletesRowsButNotFiles() throws Exception {
		File birds = music("Birds.mp3");
		music("Ocean.mp3");
		MP3ListActivity list = scanTab3(R.string.mp3musiclist_refresh);
		// Rows are sorted by name, so row 0 is Birds.
		tap(list, 0);
		list.mBtn_add.performClick();
		assertEquals(app.getString(R.string.add_mp3_file), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(birds.getPath()), rows("select playpath from mp3favoritelist"));

		list.mBtn_delete.performClick();
		confirm();
		assertEquals(Arrays.asList("Ocean"), rows("select songname from mp3musiclist"));
		// Deleting on tab 3 removes the database row and the list entry but keeps the file on
		// storage.
		assertTrue(birds.exists());
		assertEquals(Arrays.asList("Ocean"), titles(list));
	}

	@Test
	public void favoritesTabListsByNameAndDeletesChosen() throws Exception {
		MusicDbAdapter db = new MusicDbAdapter(app).open();
		db.insertMp3FavoriteListRow("7", "Waves", "", "", "", "/sdcard/Waves.mp3");
		db.insertMp3FavoriteListRow("8", "Rain", "", "", "", "/sdcard/Rain.mp3");
		db.close();
		MP3ListActivity list = openList();
		list.mBtn_menu4.performClick();
		// The rows were inserted as Waves then Rain but are shown sorted by name, so tapping row 1
		// picks Waves.
		assertEquals(Arrays.asList("Rain", "Waves"), titles(list));
		tap(list, 1);
		list.mBtn_delete.performClick();
		confirm();
		assertEquals(Arrays.asList("Rain"), rows("select songname from mp3favoritelist"));
		assertEquals(Arrays.asList("Rain"), titles(list));
	}
}
