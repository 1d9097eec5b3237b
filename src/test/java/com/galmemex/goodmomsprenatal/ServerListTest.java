/*
 * Robolectric tests of the song-list screen against the local ContentServer, which serves songs
 * from the test folder. Each test drives the screen through openList and checks the titles shown,
 * the rows cached in the mp3playlist table, the server's per-path request counts and any toast.
 * Together the tests show the full list at LIST is fetched only when the answer from
 * mp3_list_check.php differs from the last one loaded. They also cover a failed fetch, a tab
 * switch during loading, a stopped server and a missing network.
 */
package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest extends Device {
	/**
	 * Counting requests to this path tells whether an open fetched the full list or reused the
	 * cached rows.
	 */
	static final String LIST = "/mp3/mp3_list.php";

	@Test
	public void listTabShowsAndCachesTheServersSongs() throws Exception {
		MP3ListActivity list = openList();
		// ContentServer sorts files by name and numbers them from 1, so Brahms gets _id 1 and
		// Mozart _id 2; titles are file names without ".mp3".
		assertEquals(Arrays.asList("Brahms-Lullaby", "Mozart-Cradle-Song"), titles(list));
		assertEquals(Arrays.asList("1", "2"), rows("select _id from mp3playlist"));
		// Each list line's fourth field is the file length, which ends up in playtime.
		assertEquals(Arrays.asList("1200", "800"), rows("select playtime from mp3playlist"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void listIsFetchedOnlyWhenTheStampChanged() throws Exception {
		openList();
		MP3ListActivity again = openList();
		// The second open left the list count at 1 because the check's stamp was unchanged, yet it
		// still shows both cached titles.
		assertEquals(1, server.requests(LIST));
		assertEquals(2, titles(again).size());

		// A new file changes the stamp, which hashes each name, length and modification time, so
		// the next open fetches again.
		addSong("Schubert-Serenade.mp3", 500);
		MP3ListActivity changed = openList();
		assertEquals(2, server.requests(LIST));
		// "Schubert" sorts after "Mozart", so it becomes the third title.
		assertEquals("Schubert-Serenade", titles(changed).get(2));
	}

	@Test
	public void aFailedListFetchIsTriedAgainNextTime() throws Exception {
		openList();
		addSong("Schubert-Serenade.mp3", 500);
		// The check's answer for the changed folder is captured while the real server still runs.
		byte[] changed = Common.getUrlContent("http://mp3.example/mp3/mp3_list_check.php?song_div=9").getBytes();
		server.stop();
		// This server answers only the check on the same port; the list request gets a 404 because
		// no context is registered for it.
		HttpServer checkOnly = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		checkOnly.createContext("/mp3/mp3_list_check.php", exchange -> {
			exchange.sendResponseHeaders(200, changed.length);
			exchange.getResponseBody().write(changed);
			exchange.close();
		});
		checkOnly.start();
		server = null;
		// This open sees the new stamp, but its list fetch fails.
		openList();
		checkOnly.stop(0);
		server = new ContentServer(songs, 80);
		// Three titles appear only if the stamp from the failed fetch was not stored as loaded.
		assertEquals(3, titles(openList()).size());
	}

	@Test
	public void switchingTabsBeforeTheListLoadsKeepsTheChosenTab() throws Exception {
		MusicDbAdapter db = new MusicDbAdapter(app).open();
		db.insertMp3FavoriteListRow("7", "Rain", "", "", "", "/sdcard/Rain.mp3");
		db.close();
		MP3ListActivity list = Robolectric.buildActivity(MP3ListActivity.class).setup().get();
		// The tab is switched before the list request has even reached the server.
		list.mBtn_menu4.performClick();
		waitUntil(() -> server.requests(LIST) == 1);
		settle();
		// Once the late list load has finished, the screen still shows only the favourite row.
		assertEquals(Arrays.asList("Rain"), titles(list));
	}

	@Test
	public void serverDownLeavesTheCachedList() throws Exception {
		openList();
		server.stop();
		server = null;
		// With nothing listening, the open falls back to the cached rows.
		MP3ListActivity list = openList();
		assertEquals(Arrays.asList("Brahms-Lullaby", "Mozart-Cradle-Song"), titles(list));
	}

	@Test
	public void warnsWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected, so no connection remains for the screen
		// to find.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		openList();
		assertEquals(app.getString(R.string.connection_notavailable), ShadowToast.getTextOfLatestToast());
	}
}
