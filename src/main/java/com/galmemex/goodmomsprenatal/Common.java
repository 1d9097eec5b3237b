/*
 * Static helpers shared by the app's classes: list-kind and preference-key constants, server
 * endpoint strings, an external-storage check, two blocking HTTP GET helpers and a check for a
 * running player service. downloadContent streams a response body into a private app file, and
 * getUrlContent returns the body as a UTF-8 string. Both reset and then set the shared
 * mStatusCode. Both are synchronized on the class, so only one runs at a time and mStatusCode
 * holds the latest request's status. AlarmReceiver calls isActivate before it stops playback.
 */
package com.galmemex.goodmomsprenatal;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Common {
	protected static final String TAG = "Common";
	

	/**
	 * Codes for the four list kinds, 0 through 3.
	 */
	protected static final int LIST_MP3_PLAYLIST = 0;
	protected static final int LIST_MP3_DOWNLIST = 1;
	protected static final int LIST_MP3_MUSICLIST = 2;
	protected static final int LIST_MP3_FAVORITELIST = 3;
	

	static final String ADDRESS_HTTP_HOME = "http://service.example/";
	static final String ADDRESS_CHATTING = ADDRESS_HTTP_HOME + "chat/";
	static final String ITEM_DIV = "9";
	/**
	 * The list, check and advertise addresses all append ITEM_DIV as a query parameter, so
	 * changing ITEM_DIV changes all three requests.
	 */
	static final String ADDRESS_MP3_LIST = ADDRESS_HTTP_HOME + "mp3/mp3_list.php?song_div=" + ITEM_DIV;
	static final String ADDRESS_MP3_LIST_CHECK = ADDRESS_HTTP_HOME + "mp3/mp3_list_check.php?song_div=" +  ITEM_DIV;
	static final String ADDRESS_MP3_PLAYCOUNT = ADDRESS_HTTP_HOME + "mp3/playcount.php";
	static final String ADDRESS_MP3_DOWNLOAD_URL = ADDRESS_HTTP_HOME + "mp3/mp3_download_url.php";
	static final String ADDRESS_ADVERTISE_LIST = ADDRESS_HTTP_HOME + "advertise/advertise_list_common.php?item_div="+ ITEM_DIV;
	

	/**
	 * HTTP status of the latest request made by downloadContent or getUrlContent. Each resets it
	 * to 0 first, and it stays 0 if execute throws.
	 */
	static int mStatusCode = 0;
	
	static boolean mMakeDir = false;
	static String mFileID;
	/**
	 * Running byte total that downloadContent adds to on every read. That method never resets it,
	 * so it keeps growing across downloads.
	 */
	static int mProgressCnt = 0;
	static boolean mFirstCreate = false;
	
	static DefaultHttpClient mClient;
	
	static final String PREFERENCE_KEY_DBUPDATE_PRE = "dbupdate_pre";
	static final String PREFERENCE_KEY_NETWORK_INFO = "network_info_pre";
	static final String PREFERENCE_KEY_UPDATE_PRE = "update_pre";
	
	/**
	 * Returns true only for MEDIA_MOUNTED. Any other state, including a read-only mount, gives
	 * false.
	 */
	static boolean sdcard_mount_check() {
		boolean check_flag = false;
		if(Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			check_flag = true;
		}else {
			check_flag = false;
		}
		return check_flag;
	}
	
	static String getFileDir(Context ctx) {
		// The trailing slash lets callers append a file name directly.
		return ctx.getFilesDir().getPath()+"/";
	}
	
	 /**
	  * Fetches url and writes its body to the private app file named file, replacing the old
	  * content because MODE_PRIVATE does not append. Returns false if the request, a read, a write
	  * or consumeContent throws. The status code is not checked, so an error response still
	  * returns true with its body saved, and the status is left in mStatusCode.
	  */
	 static synchronized boolean downloadContent(Context ctx, String url, String file) {
		
		HttpEntity entity = null;
		boolean ret = true;
		mStatusCode = 0;
		
		byte[] sBuffer = new byte[2048];
		int readBytes = 0;
		
		try {
			HttpGet httpget = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			
		    HttpResponse response = client.execute(httpget);
		    entity = response.getEntity();
		    
		    mStatusCode = response.getStatusLine().getStatusCode();
		    
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		InputStream inputStream = null;
		FileOutputStream out = null;
		try {
			inputStream = entity.getContent();
			out = ctx.openFileOutput(file, Context.MODE_PRIVATE);
			
			// Each chunk is counted in mProgressCnt before it is written. If every read fills the
			// 2048-byte buffer, a 5000-byte body adds 2048, 2048, then 904.
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				mProgressCnt += readBytes;
				out.write(sBuffer, 0, readBytes);
				
				try {
					// A 1 ms pause after each chunk slows the loop. An interrupt is only logged,
					// and the download goes on.
					Thread.sleep(1);
				} catch (InterruptedException e) {
					// 대기 중 인터럽트가 걸렸을 경우
					Log.e("InterruptedException : ", "Thread Interrupted");
				}
			}
			out.flush();
			out.close();
			inputStream.close();
			
		} catch (Exception e) {
			// On a read or write error, whichever streams were opened are closed and false is
			// returned. The partly written file stays behind.
			try {
				e.printStackTrace();
				if (out != null)
					out.close();
				if (inputStream != null)
					inputStream.close();
				return false;
			} catch (Exception ie) {
				ie.printStackTrace();
				return false;
			}
		}
		
		try {
			// Releases the response content. A failure here turns a completed download into false.
			entity.consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns "" if the request, the read or consumeContent throws. The body is decoded as UTF-8.
	 */
	static synchronized String getUrlContent(String url) throws Exception {
		// A failed request leaves mStatusCode at 0. An HTTP error status still returns its body,
		// with the status stored here.
		HttpEntity entity = null;
		mStatusCode = 0;
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		
		// Get PHP Content
		try {
			HttpGet httpget = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			
		    HttpResponse response = client.execute(httpget);
		    entity = response.getEntity();
		    
		    mStatusCode = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		// Read String using buffer & inputStream
		InputStream inputStream = null;
		try {
			byte[] sBuffer = new byte[1024];
			inputStream = entity.getContent();
			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			inputStream.close();
			
		} catch (Exception e) {
			// A read error closes the stream and returns "", as a failed request does, so no
			// caller takes the bytes read before it for the whole body.
			try {
				e.printStackTrace();
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ie) {
				ie.printStackTrace();
			}
			return "";
		}
		
		// consumeContent()
		try {
			entity.consumeContent();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
		// Make output string using buffer
		
		String strContent = new String(content.toByteArray(), "UTF-8");
		content.flush();
		
		content.close();
		
		return strContent;
	}
	
	
	/**
	 * Looks for a service whose class name is this package plus MP3PlayerService among at most 100
	 * entries from getRunningServices.
	 */
	static boolean isActivate(Context context) {
		boolean ret = false;
		String className = context.getPackageName() + ".MP3PlayerService";

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningServiceInfo> services = activityManager
				.getRunningServices(100);

		Iterator<ActivityManager.RunningServiceInfo> iterator = services
				.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = iterator.next();

			// The full class name is compared, so a same-named service in another package does not
			// match.
			if (runningServiceInfo.service.getClassName().equals(className)) {
				Log.e("isActivate", className + " is running");
				ret = true;
				break;
			}
		}

		return ret;
	}
}
