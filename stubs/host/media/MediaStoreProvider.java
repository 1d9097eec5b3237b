/*
 * Stand-in for the device's MediaStore audio provider (authority "media"), which Robolectric
 * lacks. A query lists the .mp3 files found under external storage at that moment into an
 * in-memory SQLite table, then runs the query's own projection, selection and order over it.
 * Like the device's scanner for untagged files, the title is the file name without its
 * extension, the artist "<unknown>" and the album the folder's name; no duration is known
 * without a decoder.
 */
package media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("create table audio (_id integer primary key, _display_name text, artist text,"
				+ " album text, title text, duration integer, _data text)");
		scan(db, Environment.getExternalStorageDirectory());
		return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void scan(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				scan(db, file);
			} else if (name.toLowerCase().endsWith(".mp3")) {
				ContentValues row = new ContentValues();
				row.put("_display_name", name);
				row.put("artist", "<unknown>");
				row.put("album", dir.getName());
				row.put("title", name.substring(0, name.length() - 4));
				row.putNull("duration");
				row.put("_data", file.getAbsolutePath());
				db.insert("audio", null, row);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/audio";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the app only queries audio");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only queries audio");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the app only queries audio");
	}
}
