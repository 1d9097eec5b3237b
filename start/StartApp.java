/*
 * The start: runs the app under Robolectric as a device would and prints what each screen shows.
 * It starts the content server stand-in on a folder of songs (-Dsongs, by default stubs/songs),
 * launches the manifest's launcher activity, lets its 2.6 s pass, answers the network notice with
 * OK, follows the list screen it opens and waits for the server's list.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import com.galmemex.goodmomsprenatal.ItemList;
import media.MediaStoreProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import server.ContentServer;

/**
 * One Robolectric test runs the whole app on an emulated device and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// getProperty returns null if "songs" is unset, and new File(null) throws, so whoever runs
		// this must set it.
		File songs = new File(System.getProperty("songs"));
		// The server binds loopback port 80, where the app's content hosts resolve.
		ContentServer server = new ContentServer(songs, 80);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// "media" is MediaStore's authority, so the app's audio queries reach the folder-scanning
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// Every source reports 180000 ms (three minutes) long, with zero preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
		System.out.println("Serving the songs of " + songs.getAbsolutePath());

		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity loading = open(launch);
		// The loading screen's delayed steps only run once the main looper's clock has advanced
		// 2.6 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// Without a dialog, the run goes straight to the next screen.
		if (notice != null) {
			System.out.println("Dialog:");
			printTexts(notice.getWindow().getDecorView());
			System.out.println("Pressing " + notice.getButton(DialogInterface.BUTTON_POSITIVE).getText());
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The loading screen's next started intent names the list screen; the cast fails if that
		// screen isn't a ListActivity.
		ListActivity list = (ListActivity) open(shadowOf(loading).getNextStartedActivity());
		// The request crosses a real socket, so this waits in real time, up to 40 × 50 ms = 2 s,
		// for the check to arrive.
		for (int i = 0; i < 40 && server.requests("/mp3/mp3_list_check.php") == 0; i++)
			Thread.sleep(50);
		// Twenty rounds of 25 ms real sleep plus 50 ms of looper time let results posted back to
		// the main thread run.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		ListAdapter rows = list.getListAdapter();
		// A screen with no adapter counts as zero rows.
		System.out.println("Rows: " + (rows == null ? 0 : rows.getCount()));
		for (int i = 0; rows != null && i < rows.getCount(); i++)
			System.out.println("  " + ((ItemList) rows.getItem(i)).getListText1());
		server.stop();
	}

	/**
	 * The intent's component class name is turned into the screen to build.
	 */
	private static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		System.out.println("Screen: " + screen.getSimpleName());
		// setup() takes the screen through create, start and resume, so it is showing when
		// returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The walk is depth-first and prints only visible TextViews with text.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
