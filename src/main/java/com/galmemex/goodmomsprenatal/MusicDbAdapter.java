/*
 * Wraps the SQLite database music.db, which holds four tables with the same columns (_id,
 * songname, singer, album, playtime, playpath) for the play, download, music and favorite lists.
 * open must be called before any other method, because it builds the helper and gets the writable
 * database. close releases both. The insert methods differ in how _id is chosen and how duplicates
 * are handled: the play list takes the caller's id; the download list first removes rows with the
 * same name; the music list lets SQLite assign ids; favorites first removes the row with the same
 * id. The delete and query helpers take the table name and SQL from the caller.
 */
package com.galmemex.goodmomsprenatal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MusicDbAdapter {

	protected static final String TAG = "MusicDbAdapter";
	private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    private final Context mCtx;
    
    private static final String DATABASE_NAME = "music.db";
    /**
     * An installed database at a lower version triggers onUpgrade, which drops every table.
     */
    private static final int DATABASE_VERSION = 3;
    

    public static final String KEY_ROWID = "_id";
    public static final String KEY_LISTINDEX = "listindex"; 
    /**
     * KEY_SONGNUMBER, KEY_FIRSTBAR and KEY_FILENAME name no column in the tables created here.
     */
    public static final String KEY_SONGNUMBER = "songnumber";
    public static final String KEY_SONGNAME = "songname";
    public static final String KEY_SINGER = "singer";
    public static final String KEY_ALBUM = "album";
    public static final String KEY_PLAYTIME = "playtime";
    public static final String KEY_PLAYPATH = "playpath";
    public static final String KEY_FIRSTBAR = "firstbar";
    public static final String KEY_FILENAME = "filename";
    
    
    public static final String MP3PLAYLIST_TABLE = "mp3playlist";
    /**
     * "integer primary key" makes _id the rowid, so an insert with an _id that already exists
     * fails and insert returns -1. The type "string" for album matches no SQLite affinity keyword,
     * so that column gets NUMERIC affinity.
     */
    public static final String MP3PLAYLIST_DATABASE_CREATE =
        "create table " + MP3PLAYLIST_TABLE + " ( "
    				+ KEY_ROWID + " integer primary key,  " 
    				+ KEY_SONGNAME + " text not null,  "
    				+ KEY_SINGER + " text not null,  "    				
    				+ KEY_ALBUM + " string not null,  "
    				+ KEY_PLAYTIME + " text not null,  "
    				+ KEY_PLAYPATH + " text not null);";  
    
    public static final String MP3DOWNLIST_TABLE = "mp3downlist";
    public static final String MP3DOWNLIST_DATABASE_CREATE =
        "create table " + MP3DOWNLIST_TABLE + " ( "
    				+ KEY_ROWID + " integer primary key,  " 
    				+ KEY_SONGNAME + " text not null,  "
    				+ KEY_SINGER + " text not null,  "
    				+ KEY_ALBUM + " string not null,  "
    				+ KEY_PLAYTIME + " text not null,  "
    				+ KEY_PLAYPATH + " text not null);";    
    
    public static final String MP3MUSICLIST_TABLE = "mp3musiclist";
    /**
     * With AUTOINCREMENT, ids of deleted rows are not reused.
     */
    public static final String MP3MUSICLIST_DATABASE_CREATE =
        "create table " + MP3MUSICLIST_TABLE + " ( "
    				+ KEY_ROWID + " integer primary key autoincrement,  " 
    				+ KEY_SONGNAME + " text not null,  "
    				+ KEY_SINGER + " text not null,  "
    				+ KEY_ALBUM + " string not null,  "
    				+ KEY_PLAYTIME + " text not null,  "
    				+ KEY_PLAYPATH + " text not null);";  
    
    public static final String MP3FAVORITELIST_TABLE = "mp3favoritelist";
    public static final String MP3FAVORITELIST_DATABASE_CREATE =
        "create table " + MP3FAVORITELIST_TABLE + " ( "
    				+ KEY_ROWID + " integer primary key,  " 
    				+ KEY_SONGNAME + " text not null,  "
    				+ KEY_SINGER + " text not null,  "
    				+ KEY_ALBUM + " string not null,  "
    				+ KEY_PLAYTIME + " text not null,  "
    				+ KEY_PLAYPATH + " text not null);";    
    
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	// All four tables are created together, only when the database file does not exist
        	// yet.
        	db.execSQL(MP3PLAYLIST_DATABASE_CREATE);
        	db.execSQL(MP3DOWNLIST_DATABASE_CREATE);
        	db.execSQL(MP3MUSICLIST_DATABASE_CREATE);
        	db.execSQL(MP3FAVORITELIST_DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: play list, downloads and favorites are all lost, then
            // onCreate recreates empty tables.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + MP3PLAYLIST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MP3DOWNLIST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MP3MUSICLIST_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + MP3FAVORITELIST_TABLE);
            onCreate(db);

        }
    }    
	   
    public MusicDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * getWritableDatabase creates or upgrades the file on first use and may throw SQLException;
     * returning this allows new MusicDbAdapter(ctx).open().
     */
    public MusicDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Use the usual sequence: begin, do the work, setTransactionSuccessful, then endTransaction in
     * a finally block. Ending without the success call rolls back.
     */
    public void beginTransaction() {
    	mDb.beginTransaction();
    }
    
    public void setTransactionSuccessful() {
    	mDb.setTransactionSuccessful();
    }
    
    public void endTransaction() {
    	mDb.endTransaction();
    }
    
    public void close() {
    	// Closing the helper closes mDb as well, so the adapter must be opened again before
    	// further use.
    	mDbHelper.close();
    }    
    
    /**
     * 뮤직 플레이리스트 테이블(MP3PLAYLIST_TABLE)에 쿼리 결과값을 등록하기 위한 메소드
     * insertMp3PlayListRow
     * @param songIdx 
     * @param songName
     * @param singer
     * @param album
     * @param playtime
     * @param playpath
     * @return qry
     */
    public long insertMp3PlayListRow(int songIdx, String songName, String singer,
				String album, String playtime, String playpath) {
        ContentValues insertValues = new ContentValues();
        
        // The caller's index becomes the row id, so an index already in the table makes the insert
        // fail with -1 and the old row stays.
        insertValues.put(KEY_ROWID, songIdx);
        insertValues.put(KEY_SONGNAME, songName);
        insertValues.put(KEY_SINGER, singer);
        insertValues.put(KEY_ALBUM, album);
        insertValues.put(KEY_PLAYTIME, playtime);
        insertValues.put(KEY_PLAYPATH, playpath);
        
        long qry = mDb.insert(MP3PLAYLIST_TABLE, null, insertValues);

        return qry;
    }    
    
    /**
     * 같은 곡명의 기존 행을 지운 뒤 다운로드 리스트에 등록한다.
     * @param songIdx 
     * @param songName
     * @param singer
     * @param album
     * @param playTime
     * @param playpath
     * @return qry
     */
    public long insertMp3DownListRow(int songIdx, String songName, String singer,
			String album, String playTime, String playpath) 
	{
    	// Rows with the same song name are removed first, so re-adding a song replaces it. An
    	// index used by a different song name still makes the insert fail.
    	mDb.delete(MP3DOWNLIST_TABLE, 
        		KEY_SONGNAME + " = ?", new String[] { String.valueOf(songName) });	  

        ContentValues insertValues = new ContentValues();

        insertValues.put(KEY_ROWID, songIdx);
    	insertValues.put(KEY_SONGNAME, songName);
        insertValues.put(KEY_SINGER, singer);
        insertValues.put(KEY_ALBUM, album);
        insertValues.put(KEY_PLAYTIME, playTime);
        insertValues.put(KEY_PLAYPATH, playpath);
        
        long qry = mDb.insert(MP3DOWNLIST_TABLE, null, insertValues);

        return qry;
    }
    
    /**
     * No _id is put, so AUTOINCREMENT assigns one, and the new id is returned.
     */
    public long insertMp3MusicListRow(String songName, String singer,
   			String album, String playTime, String playpath) 
   	{
           ContentValues insertValues = new ContentValues();

           insertValues.put(KEY_SONGNAME, songName);
           insertValues.put(KEY_SINGER, singer);
           insertValues.put(KEY_ALBUM, album);
           insertValues.put(KEY_PLAYTIME, playTime);
           insertValues.put(KEY_PLAYPATH, playpath);
           
           long qry = mDb.insert(MP3MUSICLIST_TABLE, null, insertValues);

           return qry;
    }  
    
    public long insertMp3FavoriteListRow( String songIdx, String songName, String singer,
			String album, String playTime, String playpath) 
	{
    	// Deleting the same id first turns the insert into a replace. An id text that SQLite
    	// cannot convert to an integer makes the insert fail with -1.
    	mDb.delete(MP3FAVORITELIST_TABLE, 
		KEY_ROWID + " = ?", new String[] { String.valueOf(songIdx) });	

        ContentValues insertValues = new ContentValues();

        insertValues.put(KEY_ROWID, songIdx);
        insertValues.put(KEY_SONGNAME, songName);
        insertValues.put(KEY_SINGER, singer);
        insertValues.put(KEY_ALBUM, album);
        insertValues.put(KEY_PLAYTIME, playTime);
        insertValues.put(KEY_PLAYPATH, playpath);
        
        long qry = mDb.insert(MP3FAVORITELIST_TABLE, null, insertValues);

        return qry;
    }
    
    public boolean deleteRowByListIndex(String table, int _index) {
        // No table has a listindex column; a list item's index is stored as the row's _id.
        return deleteRowById(table, _index);
    }
    
    public boolean deleteRowById(String table, int _id) {
        // The id is joined into the WHERE clause; the result is true when at least one row was
        // removed.
        return mDb.delete(table, KEY_ROWID + " = " + _id, null) > 0;
    } 
    
    public boolean deleteRowByPlaypath(String table, String playPath) {
        return mDb.delete(table, KEY_PLAYPATH + " = ?", new String[] { String.valueOf(playPath) }) > 0;
    }
    
    
    
    //----- 입력된 쿼리를 Cursor타입으로 변환해서 return
    
    public Cursor getCursorByQuery(String query) {
        // The SQL runs as given, with no bound arguments, and the caller must close the returned
        // cursor.
        return mDb.rawQuery(query, null);
    } 
    
    public boolean deleteByQuery(String table, String query) {
        // The query is the WHERE clause without arguments; a null clause deletes every row, and
        // the result is true if any row was removed.
        return mDb.delete(table, query, null) > 0; 
    }
    //----- 끝

  
}
