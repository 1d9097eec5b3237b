/*
 * Drives the list screen's download, cancel and delete buttons against the content server and
 * checks what lands in the app's files folder and in the mp3downlist table. Each test opens the
 * list, picks rows with taps and confirms the dialog. Downloads run on the app's own threads, so
 * each test then waits for the toast that ends the transfer before it reads files or rows.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends Device {
	@Test
	public void downloadsChosenSongsIntoFilesDir() throws Exception {
		MP3ListActivity list = openList();
		tap(list, 0);
		tap(list, 1);
		list.mBtn_download.performClick();
		confirm();
		waitForToast(R.string.download_complete);

		File dir = app.getFilesDir();
		// Song 1 must be a byte-for-byte copy of the 1200-byte source, while song 2 is checked by
		// its size of 800 bytes alone; each file is named after its list index, 1 or 2.
		assertArrayEquals(Files.readAllBytes(new File(songs, "Brahms-Lullaby.mp3").toPath()),
				Files.readAllBytes(new File(dir, "1.mp3").toPath()));
		assertEquals(800, new File(dir, "2.mp3").length());
		assertEquals(Arrays.asList(dir + "/1.mp3", dir + "/2.mp3"), rows("select playpath from mp3downlist order by _id"));
		assertNull(shadowOf(list).getDialogById(MP3ListActivity.DIALOG_LOADING_TRY));
	}

	@Test
	public void aFailedOrRefusedDownloadRecordsNothingAndEndsTheTransfer() throws Exception {
		MP3ListActivity list = openList();
		tap(list, 1);
		// With the chosen song's file deleted the server has nothing to send, and the second pass
		// stops the server itself, so both a failing transfer and an unreachable server are
		// covered.
		new File(songs, "Mozart-Cradle-Song.mp3").delete();
		for (int attempt = 0; attempt < 2; attempt++) {
			list.mBtn_download.performClick();
			confirm();
			waitForToast(R.string.download_cancel);
			assertEquals(Collections.emptyList(), rows("select _id from mp3downlist"));
			assertNull(shadowOf(list).getDialogById(MP3ListActivity.DIALOG_LOADING_TRY));
			// Clearing the toast makes the next pass wait for a fresh cancel toast rather than
			// match the old one.
			ShadowToast.reset();
			server.stop();
		}
	}

	@Test
	public void nothingChosenDownloadsNothing() throws Exception {
		MP3ListActivity list = openList();
		list.mBtn_download.performClick();
		confirm();
		waitForToast(R.string.select_list_empty);
		assertEquals(Collections.emptyList(), rows("select _id from mp3downlist"));
	}

	@Test
	public void cancelStopsBeforeTheNextSong() throws Exception {
		// Rewriting the first song at 3000000 bytes makes its transfer last long enough for the
		// progress dialog to be caught and cancelled.
		addSong("Brahms-Lullaby.mp3", 3000000);
		MP3ListActivity list = openList();
		tap(list, 0);
		tap(list, 1);
		list.mBtn_download.performClick();
		confirm();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().cancel();
		waitForToast(R.string.download_cancel);
		// The song already under way is kept and recorded as row 1, and the cancel only keeps song
		// 2 from starting.
		assertEquals(Arrays.asList("1"), rows("select _id from mp3downlist"));
		assertFalse(new File(app.getFilesDir(), "2.mp3").exists());
	}

	@Test
	public void downloadsTabOpensFirstAndDeletesChosenRowsAndFiles() throws Exception {
		File dir = app.getFilesDir();
		MusicDbAdapter db = new MusicDbAdapter(app).open();
		for (int idx = 1; idx <= 2; idx++) {
			Files.write(new File(dir, idx + ".mp3").toPath(), new byte[10]);
			db.insertMp3DownListRow(idx, "song" + idx, "", "", "", dir + "/" + idx + ".mp3");
		}
		db.close();
		MP3ListActivity list = openList();
		assertEquals(Color.BLACK, list.mBtn_text2.getCurrentTextColor());
		tap(list, 0);
		list.mBtn_delete.performClick();
		confirm();
		assertEquals(Arrays.asList("2"), rows("select _id from mp3downlist"));
		assertFalse(new File(dir, "1.mp3").exists());
		assertTrue(new File(dir, "2.mp3").exists());
		assertEquals(1, list.getListAdapter().getCount());
	}
}
