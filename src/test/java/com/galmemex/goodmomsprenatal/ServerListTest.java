package com.galmemex.goodmomsprenatal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest extends Device {
	static final String CHECK = "/mp3/mp3_list_check.php", LIST = "/mp3/mp3_list.php";

	static List<String> titles(MP3ListActivity list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((ItemList) adapter.getItem(i)).getListText1());
		return titles;
	}

	MP3ListActivity openList(int checks) throws InterruptedException {
		MP3ListActivity list = Robolectric.buildActivity(MP3ListActivity.class).setup().get();
		waitUntil(() -> server.requests(CHECK) == checks);
		settle();
		return list;
	}

	@Test
	public void listTabShowsAndCachesTheServersSongs() throws Exception {
		MP3ListActivity list = openList(1);
		assertEquals(Arrays.asList("Brahms-Lullaby", "Mozart-Cradle-Song"), titles(list));
		assertEquals(Arrays.asList("1", "2"), rows("select _id from mp3playlist"));
		assertEquals(Arrays.asList("1200", "800"), rows("select playtime from mp3playlist"));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void listIsFetchedOnlyWhenTheStampChanged() throws Exception {
		openList(1);
		MP3ListActivity again = openList(2);
		assertEquals(1, server.requests(LIST));
		assertEquals(2, titles(again).size());

		addSong("Schubert-Serenade.mp3", 500);
		MP3ListActivity changed = openList(3);
		assertEquals(2, server.requests(LIST));
		assertEquals("Schubert-Serenade", titles(changed).get(2));
	}

	@Test
	public void serverDownLeavesTheCachedList() throws Exception {
		openList(1);
		server.stop();
		server = null;
		MP3ListActivity list = Robolectric.buildActivity(MP3ListActivity.class).setup().get();
		settle();
		assertEquals(Arrays.asList("Brahms-Lullaby", "Mozart-Cradle-Song"), titles(list));
	}

	@Test
	public void warnsWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		openList(1);
		assertEquals(app.getString(R.string.connection_notavailable), ShadowToast.getTextOfLatestToast());
	}
}
