/*
 * Shows music items in four tabs: a server catalogue, downloaded files, device MP3s found through
 * the media store, and favourites. Each tab is backed by a local table read through
 * MusicDbAdapter. Worker threads (listProcess, downloadProcess, RefreshThread, restartProcess) do
 * the network, media-store and waiting work, and report back by posting message codes to mHandler,
 * whose handleMessage updates views, dialogs and toasts on the main thread. Row checks live in
 * isListChecked, which runs parallel to mArraylist and the list positions; showMp3List rebuilds
 * both, and play, favourite, download and delete read them by index. A Cauly banner and an Adam
 * view take turns in two ad containers, each switching to the other when it fails.
 */
package com.galmemex.goodmomsprenatal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/**
 * Serves as the click listener for every tab and action button, and as the Cauly ad listener.
 */
public class MP3ListActivity extends ListActivity implements View.OnClickListener,
        CaulyAdViewListener {
    protected static final String TAG = "MP3ListActivity";
    private MP3GlobalVar MP3Global = null;

    /**
     * Holds whichever progress dialog onCreateDialog built last: the refresh spinner, the download
     * bar or the cancel spinner. MESSAGE_LOADING_PROGRESS writes into it, so it must be the
     * download bar while a transfer runs.
     */
    private ProgressDialog mProgressDialog = null;

    LinearLayout mMainBG;
    ImageButton mBtn_menu1, mBtn_menu2, mBtn_menu3, mBtn_menu4;
    Button mBtn_add, mBtn_refresh, mBtn_download, mBtn_play, mBtn_delete,
            mBtn_allcheck;
    TextView mBtn_text1, mBtn_text2, mBtn_text3, mBtn_text4;

    LinearLayout mProgressLayout;

    /**
     * Rows of the tab on screen. Index i here is list position i and isListChecked[i].
     */
    ArrayList<ItemList> mArraylist;
    ListAdapter mAdapter;

    /**
     * Parallel lists built from the checked rows just before play or delete; entry k of each
     * describes the same row.
     */
    ArrayList<String> selectMp3Idx, selectMp3Title, selectMp3Playpath;
    /**
     * Raw catalogue text from getList, one item per line with tab-separated fields. showMp3List(0)
     * consumes it and sets it back to null.
     */
    String mList = null;
    /**
     * Page number sent with the catalogue request; removeList resets it to 0.
     */
    int mPage = 0;
    protected static final int MESSAGE_LOADING_START = 1;
    protected static final int MESSAGE_LOADING_FAILED = 2;
    protected static final int MESSAGE_SHOW_LIST = 3;
    protected static final int MESSAGE_REFRESH_START = 4;
    protected static final int MESSAGE_REFRESH_COMPLETE = 5;
    protected static final int MESSAGE_REFRESH_EMPTY = 6;

    /**
     * Dialog ids and message codes are separate namespaces, so DIALOG_CANCEL_TRY and
     * MESSAGE_DOWNLOAD_START can both be 7 without clashing.
     */
    protected static final int DIALOG_REFRESH = 2;
    protected static final int DIALOG_LOADING_TRY = 3;
    protected static final int DIALOG_DELETE_QUESTION = 4;
    protected static final int DIALOG_DOWNLOAD_CONFIRM = 5;
    protected static final int DIALOG_HELP = 6;
    protected static final int DIALOG_CANCEL_TRY = 7;

    protected static final int MESSAGE_DOWNLOAD_START = 7;
    protected static final int MESSAGE_DOWNLOAD_COMPLETE = 8;
    protected static final int MESSAGE_DOWNLOAD_EMPTY = 9;
    protected static final int MESSAGE_DOWNLOAD_CANCEL = 10;
    protected static final int MESSAGE_LOADING_PROGRESS = 11;

    protected static final int MESSAGE_SDCARD_NOTEXIST = 12;

    protected static final int MESSAGE_START_PLAY = 13;

    /**
     * One flag per row of mArraylist, rebuilt by showMp3List. It is null when no list was built,
     * and every reader checks for that case.
     */
    private boolean[] isListChecked;
    /**
     * True while a download runs. The download thread sets it; the cancel dialog, a failed item
     * and the end messages clear it. insertDown checks it before each item, and the progress poll
     * stops once it is false.
     */
    private boolean mIsTransfer = false;
    /**
     * Sum of the stored sizes of the checked rows, computed by downloadProcess before the download
     * dialog is built, and used as that bar's maximum. Two rows of 300 and 500 give a maximum of
     * 800, in the same unit Common.mProgressCnt counts.
     */
    private int mTotalSize = 0;

    /**
     * Request code for MP3PlayerActivity; an OK result under this code finishes this screen.
     */
    protected static final int ACTIVITY_REQUEST_FINISH = 99;

    /**
     * Current tab, 0 to 3. selectMenu changes it for tab 0 at any time, and for the others only
     * when storage is mounted.
     */
    private int mSelectedMenu = 0;

    private AdView adView_Adam = null;
    private CaulyAdView adView_Cauly = null;

    /**
     * Runs on its own thread so the 100 ms polling never blocks the UI. Once
     * MP3GlobalVar.mRestartFlag is false, it hands control back to the main thread through
     * MESSAGE_START_PLAY. If the flag never clears, the thread keeps polling.
     */
    private Runnable restartProcess = new Runnable() {
        @Override
        public void run() {
            // wait until the player service has stopped
            while (MP3GlobalVar.mRestartFlag) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            mHandler.sendEmptyMessage(MESSAGE_START_PLAY);
        }
    };

    /**
     * Static, with only a weak reference to the activity, so delayed messages such as the 100 ms
     * progress poll don't keep a destroyed screen alive. Messages that arrive after the activity
     * is collected are dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<MP3ListActivity> mActivity;

        public MyHandler(MP3ListActivity activity) {
            mActivity = new WeakReference<MP3ListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MP3ListActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on the main thread for every message code, so all view, dialog and toast work the
     * worker threads trigger happens here.
     */
    private void handleMessage(Message msg) {

        switch (msg.what) {
        case MESSAGE_LOADING_START:
            mProgressLayout.setVisibility(View.VISIBLE);
            break;

        case MESSAGE_LOADING_FAILED:
            mProgressLayout.setVisibility(View.INVISIBLE);
            // The failure toast is shown only for the first page.
            if (mPage == 0)
                Toast.makeText(getApplicationContext(),
                        R.string.geturldata_failed, Toast.LENGTH_SHORT).show();
            break;

        case MESSAGE_SHOW_LIST:
            mProgressLayout.setVisibility(View.INVISIBLE);
            // Shown only while the server list's tab is selected. onCreate picks the downloads
            // tab whenever mp3downlist has rows, and the user may pick another tab before the
            // load ends; the list must not replace that tab's contents.
            if (mSelectedMenu == 0)
                showMp3List(0);
            break;

        case MESSAGE_REFRESH_START:
            Log.d(TAG, "MESSAGE_REFRESH_START");
            showDialog(DIALOG_REFRESH);
            break;

        // RefreshThread posts this after saveMp3file refilled mp3musiclist, so tab 2 is reloaded
        // from that table before the spinner is removed.
        case MESSAGE_REFRESH_COMPLETE:
            Log.d(TAG, "MESSAGE_REFRESH_COMPLETE");
            showMp3List(2);
            removeDialog(DIALOG_REFRESH);
            Toast.makeText(getApplicationContext(),
                    R.string.mp3musiclist_refresh, Toast.LENGTH_SHORT).show();
            break;

        // saveMp3file found no MP3 and left mp3musiclist unchanged; the tab is reloaded with its
        // existing rows.
        case MESSAGE_REFRESH_EMPTY:
            Log.d(TAG, "MESSAGE_REFRESH_EMPTY");
            showMp3List(2);
            removeDialog(DIALOG_REFRESH);
            Toast.makeText(getApplicationContext(), R.string.not_mp3_file,
                    Toast.LENGTH_SHORT).show();
            break;

        case MESSAGE_DOWNLOAD_START:
            // Resets the shared counter before the dialog appears, so the bar never starts at the
            // previous transfer's value.
            Common.mProgressCnt = 0;
            Log.d(TAG, "MESSAGE_DOWNLOAD_START");
            // Building DIALOG_LOADING_TRY also schedules the first progress poll.
            showDialog(DIALOG_LOADING_TRY);
            break;
        case MESSAGE_DOWNLOAD_COMPLETE:
            mIsTransfer = false;
            Log.d(TAG, "MESSAGE_DOWNLOAD_COMPLETE");
            // removeDialog, rather than dismissDialog, makes the next showDialog build a new bar
            // with the new mTotalSize.
            removeDialog(DIALOG_LOADING_TRY);
            Toast.makeText(getApplicationContext(), R.string.download_complete,
                    Toast.LENGTH_SHORT).show();
            break;
        case MESSAGE_DOWNLOAD_CANCEL:
            // Also ends a transfer that failed rather than being cancelled by the user.
            mIsTransfer = false;
            Log.d(TAG, "MESSAGE_DOWNLOAD_CANCEL");
            removeDialog(DIALOG_LOADING_TRY);
            // The cancel spinner exists only if the user cancelled; removing an id that was never
            // shown has no effect.
            removeDialog(DIALOG_CANCEL_TRY);
            Toast.makeText(getApplicationContext(), R.string.download_cancel,
                    Toast.LENGTH_SHORT).show();
            break;
        // Posted when nothing was checked, or no list exists, at the time of a download request.
        case MESSAGE_DOWNLOAD_EMPTY:
            Toast.makeText(getApplicationContext(), R.string.select_list_empty,
                    Toast.LENGTH_SHORT).show();
            break;

        case MESSAGE_SDCARD_NOTEXIST:
            Toast.makeText(getApplicationContext(), R.string.sdcard_notexist,
                    Toast.LENGTH_SHORT).show();
            break;
        // Self-rescheduling poll: it copies Common.mProgressCnt into the bar every 100 ms and
        // stops as soon as mIsTransfer is false.
        case MESSAGE_LOADING_PROGRESS:
            if (mIsTransfer) {
                mProgressDialog.setProgress(Common.mProgressCnt);
                mHandler.sendEmptyMessageDelayed(MESSAGE_LOADING_PROGRESS, 100);
            }
            break;
        case MESSAGE_START_PLAY:
            // Reached from restartProcess, once the previous playback has been stopped.
            selectMp3PlayStart();
            break;
        default:
            break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and every message runs there.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object is this app's MP3GlobalVar.
        MP3Global = (MP3GlobalVar) getApplicationContext();
        setContentView(R.layout.mp3list);

        // Starts with the Cauly banner; the Adam view is built only if Cauly reports a failure.
        initCauly();

        mMainBG = (LinearLayout) findViewById(R.id.main_bg);
        mBtn_play = (Button) findViewById(R.id.btn_play);
        mBtn_play.setOnClickListener(this);
        mBtn_download = (Button) findViewById(R.id.btn_download);
        mBtn_download.setOnClickListener(this);
        mBtn_add = (Button) findViewById(R.id.btn_add);
        mBtn_add.setOnClickListener(this);
        mBtn_refresh = (Button) findViewById(R.id.btn_refresh);
        mBtn_refresh.setOnClickListener(this);
        mBtn_delete = (Button) findViewById(R.id.btn_delete);
        mBtn_delete.setOnClickListener(this);
        mBtn_allcheck = (Button) findViewById(R.id.all_check);
        mBtn_allcheck.setOnClickListener(this);

        mBtn_menu1 = (ImageButton) findViewById(R.id.btn_menu1);
        mBtn_menu2 = (ImageButton) findViewById(R.id.btn_menu2);
        mBtn_menu3 = (ImageButton) findViewById(R.id.btn_menu3);
        mBtn_menu4 = (ImageButton) findViewById(R.id.btn_menu4);
        mBtn_menu1.setOnClickListener(this);
        mBtn_menu2.setOnClickListener(this);
        mBtn_menu3.setOnClickListener(this);
        mBtn_menu4.setOnClickListener(this);

        mBtn_text1 = (TextView) findViewById(R.id.btn_text1);
        mBtn_text2 = (TextView) findViewById(R.id.btn_text2);
        mBtn_text3 = (TextView) findViewById(R.id.btn_text3);
        mBtn_text4 = (TextView) findViewById(R.id.btn_text4);

        // Opens on the downloads tab when mp3downlist has rows. If storage is not mounted,
        // selectMenu(1) only posts a toast and leaves mSelectedMenu at 0, and the
        // MESSAGE_SHOW_LIST posted later fills tab 0.
        if (getDownCount() > 0) {
            selectMenu(1);
        } else {
            selectMenu(0);
        }

        // Assigned before the loader starts, because the first message the loader posts makes this
        // footer visible.
        mProgressLayout = (LinearLayout) findViewById(R.id.footer);

        // The catalogue check runs off the main thread. Its result reaches the screen through
        // MESSAGE_SHOW_LIST.
        Thread listThread = new Thread(listProcess);
        listThread.start();

        // Only a warning; the catalogue load still runs and falls back to the stored table if the
        // network fails.
        if (!ConnectionInfo.isWiFi(this) && !ConnectionInfo.is3G(this)) {
            Toast.makeText(getApplicationContext(),
                    R.string.connection_notavailable, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the Adam view, which exists only if Cauly failed at least once.
        if (adView_Adam != null) {
            adView_Adam.destroy();
            adView_Adam = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // While Common.isActivate is true (the same check guards stopping MP3PlayerService
            // elsewhere), Back sends the task to the background instead of finishing this
            // activity.
            if (Common.isActivate(this)) {
                moveTaskToBack(true);
                return true;
            }
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts the rows of mp3downlist by loading them all and reading the cursor count; an empty
     * table gives 0.
     */
    private int getDownCount() {
        MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
        int countList = 0;
        mDbHelper.open();
        Cursor mCursor = mDbHelper
                .getCursorByQuery("select * from mp3downlist order by _id asc");
        startManagingCursor(mCursor);
        countList = mCursor.getCount();
        if (mDbHelper != null) {
            mCursor.close();
            mDbHelper.close();
        }
        return countList;
    }

    /**
     * Each tab case highlights its own button, clears the old list, loads the new one and enables
     * only that tab's actions. Tab 0 can download; tab 1 can delete; tab 2 can add, refresh and
     * delete; tab 3 can delete. Tabs 1 to 3 need mounted storage: without it they post
     * MESSAGE_SDCARD_NOTEXIST and change nothing.
     */
    private void selectMenu(int menu) {
        if (menu == 0 || Common.sdcard_mount_check())
            mSelectedMenu = menu;

        switch (menu) {
        case 0:
            mBtn_menu1.setBackgroundResource(R.drawable.mp3list_menu_on);
            mBtn_menu2.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu3.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu4.setBackgroundResource(R.drawable.mp3list_menu_off);

            mBtn_text1.setTextColor(Color.BLACK);
            mBtn_text2.setTextColor(Color.WHITE);
            mBtn_text3.setTextColor(Color.WHITE);
            mBtn_text4.setTextColor(Color.WHITE);

            // removeList resets the page, rows and adapter first, so showMp3List never keeps rows
            // from the previous tab.
            removeList();
            showMp3List(menu);

            mBtn_download.setEnabled(true);
            mBtn_add.setEnabled(false);
            mBtn_refresh.setEnabled(false);
            mBtn_delete.setEnabled(false);

            mBtn_download.setBackgroundResource(R.drawable.button_act_down);
            mBtn_add.setBackgroundResource(R.drawable.button_add_disable);
            mBtn_refresh.setBackgroundResource(R.drawable.button_refresh_disable);
            mBtn_delete.setBackgroundResource(R.drawable.button_delete_disable);

            mMainBG.setBackgroundResource(R.drawable.mp3list_menu1_bg);
            break;

        case 1:
            if (!Common.sdcard_mount_check()) {
                mHandler.sendEmptyMessage(MESSAGE_SDCARD_NOTEXIST);
                break;
            }
            mBtn_menu1.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu2.setBackgroundResource(R.drawable.mp3list_menu_on);
            mBtn_menu3.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu4.setBackgroundResource(R.drawable.mp3list_menu_off);

            mBtn_text1.setTextColor(Color.WHITE);
            mBtn_text2.setTextColor(Color.BLACK);
            mBtn_text3.setTextColor(Color.WHITE);
            mBtn_text4.setTextColor(Color.WHITE);

            removeList();
            showMp3List(menu);

            mBtn_download.setEnabled(false);
            mBtn_add.setEnabled(false);
            mBtn_refresh.setEnabled(false);
            mBtn_delete.setEnabled(true);

            mBtn_download.setBackgroundResource(R.drawable.button_down_disable);
            mBtn_add.setBackgroundResource(R.drawable.button_add_disable);
            mBtn_refresh.setBackgroundResource(R.drawable.button_refresh_disable);
            mBtn_delete.setBackgroundResource(R.drawable.button_act_delete);

            mMainBG.setBackgroundResource(R.drawable.mp3list_menu2_bg);
            break;

        case 2:
            if (!Common.sdcard_mount_check()) {
                mHandler.sendEmptyMessage(MESSAGE_SDCARD_NOTEXIST);
                break;
            }
            // Same preference file that checkList uses for the catalogue stamp.
            String src = getPackageName() + "_preferences";
            SharedPreferences pref = getSharedPreferences(src, MODE_PRIVATE);
            boolean isUpdate = pref.getBoolean(Common.PREFERENCE_KEY_DBUPDATE_PRE, false);
            // Only the first visit ever to tab 2 scans and fills mp3musiclist on its own. The flag
            // is committed before the thread starts, so later visits just read the table, and the
            // user refreshes by hand.
            if (!isUpdate) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean(Common.PREFERENCE_KEY_DBUPDATE_PRE, true);
                editor.commit();
                mediaScan();

                RefreshThread refresh = new RefreshThread();
                refresh.start();
            }

            mBtn_menu1.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu2.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu3.setBackgroundResource(R.drawable.mp3list_menu_on);
            mBtn_menu4.setBackgroundResource(R.drawable.mp3list_menu_off);

            mBtn_text1.setTextColor(Color.WHITE);
            mBtn_text2.setTextColor(Color.WHITE);
            mBtn_text3.setTextColor(Color.BLACK);
            mBtn_text4.setTextColor(Color.WHITE);

            removeList();
            // On that first visit this shows the table as it is before the refresh;
            // MESSAGE_REFRESH_COMPLETE or MESSAGE_REFRESH_EMPTY reloads it afterwards.
            showMp3List(menu);

            mBtn_download.setEnabled(false);
            mBtn_add.setEnabled(true);
            mBtn_refresh.setEnabled(true);
            mBtn_delete.setEnabled(true);

            mBtn_download.setBackgroundResource(R.drawable.button_down_disable);
            mBtn_add.setBackgroundResource(R.drawable.button_act_add);
            mBtn_refresh.setBackgroundResource(R.drawable.button_act_refresh);
            mBtn_delete.setBackgroundResource(R.drawable.button_act_delete);

            mMainBG.setBackgroundResource(R.drawable.mp3list_menu3_bg);
            break;

        case 3:
            if (!Common.sdcard_mount_check()) {
                mHandler.sendEmptyMessage(MESSAGE_SDCARD_NOTEXIST);
                break;
            }
            mBtn_menu1.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu2.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu3.setBackgroundResource(R.drawable.mp3list_menu_off);
            mBtn_menu4.setBackgroundResource(R.drawable.mp3list_menu_on);

            mBtn_text1.setTextColor(Color.WHITE);
            mBtn_text2.setTextColor(Color.WHITE);
            mBtn_text3.setTextColor(Color.WHITE);
            mBtn_text4.setTextColor(Color.BLACK);

            removeList();
            showMp3List(menu);

            mBtn_download.setEnabled(false);
            mBtn_add.setEnabled(false);
            mBtn_refresh.setEnabled(false);
            mBtn_delete.setEnabled(true);

            mBtn_download.setBackgroundResource(R.drawable.button_down_disable);
            mBtn_add.setBackgroundResource(R.drawable.button_add_disable);
            mBtn_refresh.setBackgroundResource(R.drawable.button_refresh_disable);
            mBtn_delete.setBackgroundResource(R.drawable.button_act_delete);

            mMainBG.setBackgroundResource(R.drawable.mp3list_menu4_bg);
            break;

        default:
            break;
        }
    }

    /**
     * Builds mArraylist and the adapter for tab num. Tab 0 parses mList when a new catalogue
     * arrived, and otherwise reads the stored mp3playlist. Tabs 1 to 3 read mp3downlist,
     * mp3musiclist or mp3favoritelist. It then resets the selection lists and the check flags, so
     * any earlier checks are lost.
     */
    public void showMp3List(int num) {
        if (num == 0) { // 관리자 mp3
            // No new catalogue: use the stored one. Column 0 is the number, 1 the title, 4 the
            // size and 5 the path.
            if (mList == null) {
                MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
                int countList = 0;
                mDbHelper.open();
                Cursor mCursor = mDbHelper
                        .getCursorByQuery("select * from mp3playlist order by _id asc");
                startManagingCursor(mCursor);

                countList = mCursor.getCount();

                if (countList <= 0) {
                    setListAdapter(null);
                    Log.e(TAG, "countList : " + countList);
                } else {
                    mArraylist = new ArrayList<ItemList>();
                    if (mCursor.moveToFirst()) {
                        do {
                            int idx = mCursor.getInt(0);
                            String getmp3Title = mCursor.getString(1).toString();
                            String getmp3Playpath = mCursor.getString(5)
                                    .toString();
                            String getmp3FileSize = mCursor.getString(4)
                                    .toString();

                            // ItemList arguments are number, path, title and size; later code
                            // reads them back with getListNum, getListImage, getListText1 and
                            // getListText2.
                            ItemList list = new ItemList(Integer.toString(idx),
                                    getmp3Playpath, getmp3Title, getmp3FileSize,
                                    null, null, null, null, null, 0);
                            mArraylist.add(list);
                        } while (mCursor.moveToNext());
                    }
                    mAdapter = new ListAdapter(MP3ListActivity.this,
                            R.layout.mp3list_row, mArraylist); // ArrayList 받을 그릇
                    setListAdapter(mAdapter);
                }

                if (mDbHelper != null) {
                    mCursor.close();
                    mDbHelper.close();
                }
            } else {
                // Each line carries number, path, title and size, in that order.
                // "12\t<path>\tSong\t3456" becomes an ItemList("12", "<path>", "Song", "3456") and
                // a mp3playlist row with the same values.
                String lines[] = mList.split("\n");

                int countList = lines.length;
                MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
                mDbHelper.open();
                if (countList <= 0) {
                    setListAdapter(null);
                    Toast.makeText(getApplicationContext(), R.string.empty_list,
                            Toast.LENGTH_SHORT).show();
                } else {
                    mArraylist = new ArrayList<ItemList>();
                    // The whole table is replaced inside one transaction. A line with fewer than
                    // four fields, or a non-numeric number, throws before
                    // setTransactionSuccessful, so the stored table keeps its previous rows.
                    mDbHelper.beginTransaction();
                    try {
                        mDbHelper.deleteByQuery("mp3playlist", "");
                        for (int i = 0; i < countList; i++) {
                            String fields[] = lines[i].split("\t");
                            mDbHelper.insertMp3PlayListRow(
                                    Integer.parseInt(fields[0]), fields[2], "", "",
                                    fields[3], fields[1]);

                            ItemList list = new ItemList(fields[0], fields[1],
                                    fields[2], fields[3], null, null, null, null,
                                    null, 0);
                            mArraylist.add(list);
                        }
                        mDbHelper.setTransactionSuccessful();
                    } finally {
                        mDbHelper.endTransaction();
                    }

                    mAdapter = new ListAdapter(MP3ListActivity.this,
                            R.layout.mp3list_row, mArraylist); // ArrayList 받을 그릇
                    setListAdapter(mAdapter);
                }
                if (mDbHelper != null) {
                    mDbHelper.close();
                }
                // Cleared so the next showMp3List(0) reads the table just written instead of
                // parsing the same text again.
                mList = null;
            }
        } else if (num == 1 || num == 2 || num == 3) { // 내 mp3
            MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
            mDbHelper.open();

            Cursor mCursor = null;
            if (num == 1) {
                mCursor = mDbHelper
                        .getCursorByQuery("select * from mp3downlist order by _id asc");
            } else if (num == 2) {
                mCursor = mDbHelper
                        .getCursorByQuery("select * from mp3musiclist order by songname asc");
            } else if (num == 3) {
                mCursor = mDbHelper
                        .getCursorByQuery("select * from mp3favoritelist order by songname asc");
            }
            startManagingCursor(mCursor);

            int countList = mCursor.getCount();

            if (countList <= 0) {
                setListAdapter(null);
                Toast.makeText(getApplicationContext(), R.string.empty_list,
                        Toast.LENGTH_SHORT).show();
            } else {
                mArraylist = new ArrayList<ItemList>();
                if (mCursor.moveToFirst()) {
                    do {
                        int idx = mCursor.getInt(0);
                        String getmp3Title = mCursor.getString(1).toString();
                        String getmp3Playpath = mCursor.getString(5).toString();

                        // Only number, path and title are kept; play, favourite and delete read no
                        // other field.
                        ItemList list = new ItemList(Integer.toString(idx),
                                getmp3Playpath, getmp3Title, null, null, null,
                                null, null, null, 0);
                        mArraylist.add(list);
                    } while (mCursor.moveToNext());
                }
                mAdapter = new ListAdapter(MP3ListActivity.this,
                        R.layout.mp3list_row, mArraylist); // ArrayList 받을 그릇
                setListAdapter(mAdapter);
            }

            if (mDbHelper != null) {
                mCursor.close();
                mDbHelper.close();
            }
        }

        // Multiple-choice mode lets the ListView keep per-row check state; onListItemClick copies
        // it into isListChecked.
        ListView lv = getListView();
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        if (selectMp3Idx != null) {
            selectMp3Idx = null;
            selectMp3Title = null;
            selectMp3Playpath = null;
            isListChecked = null;
        }

        selectMp3Idx = new ArrayList<String>();
        selectMp3Title = new ArrayList<String>();
        selectMp3Playpath = new ArrayList<String>();

        // isListChecked is rebuilt only when mArraylist exists. After removeList with an empty
        // table it stays null, which play, favourite, delete and download all treat as nothing
        // checked.
        if (mArraylist != null) {
            isListChecked = new boolean[mArraylist.size()];
            for (int i = 0; i < isListChecked.length; i++) {
                isListChecked[i] = false;
            }
        }
    }

    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_menu1:
            selectMenu(0);
            break;
        case R.id.btn_menu2:
            selectMenu(1);
            break;
        case R.id.btn_menu3:
            selectMenu(2);
            break;
        case R.id.btn_menu4:
            selectMenu(3);
            break;

        case R.id.btn_play:
            // If playback is active, the service is stopped first and a worker waits for
            // mRestartFlag to clear before starting the new selection; otherwise the player starts
            // straight away.
            if (Common.isActivate(this)) {
                MP3GlobalVar.mRestartFlag = true;
                stopService(new Intent(this, MP3PlayerService.class));

                Thread restartThread = new Thread(restartProcess);
                restartThread.start();
            } else {
                selectMp3PlayStart();
            }
            break;

        case R.id.btn_download:
            showDialog(DIALOG_DOWNLOAD_CONFIRM);
            break;

        case R.id.btn_add:
            saveFavorite();
            break;

        case R.id.btn_refresh:
            // The scan is asynchronous, so RefreshThread reads the media store while the scan may
            // still be running.
            mediaScan();

            RefreshThread refresh = new RefreshThread();
            refresh.start();
            break;

        case R.id.btn_delete:
            showDialog(DIALOG_DELETE_QUESTION);
            break;

        case R.id.all_check:
            selectAll();
            break;

        default:
            break;
        }
    }

    /**
     * showDialog builds each id only once until removeDialog drops it. For that reason every
     * button and end message here calls removeDialog, so the next show picks up current values
     * such as mTotalSize or the tab-dependent delete text.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog mDialog = null;
        LinearLayout layout = null;

        switch (id) {
        case DIALOG_REFRESH:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog
                    .setMessage(getText(R.string.download_list_updating));
            mProgressDialog.setCancelable(false);
            return mProgressDialog;

        case DIALOG_LOADING_TRY:
            // Unlike the spinners, this bar can be cancelled with Back. onCancel clears
            // mIsTransfer, so insertDown stops before the next item, and the cancel spinner stays
            // up until MESSAGE_DOWNLOAD_CANCEL removes it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getText(R.string.downloading));
            mProgressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            mIsTransfer = false;
                            removeDialog(DIALOG_LOADING_TRY);
                            showDialog(DIALOG_CANCEL_TRY);

                        }
                    });
            // mTotalSize was computed by downloadProcess before MESSAGE_DOWNLOAD_START, so the
            // maximum is already known here.
            mProgressDialog.setMax(mTotalSize);
            mProgressDialog.setProgress(0);
            // The poll starts when the dialog is built; it keeps going only because mIsTransfer
            // was set before the start message was sent.
            mHandler.sendEmptyMessageDelayed(MESSAGE_LOADING_PROGRESS, 100);
            return mProgressDialog;

        case DIALOG_CANCEL_TRY:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setMessage(getText(R.string.dialog_message_download_cancel));
            mProgressDialog.setCancelable(false);
            return mProgressDialog;

        case DIALOG_DOWNLOAD_CONFIRM:
            mDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.dialog_title_noti)
                    .setMessage(R.string.dialog_message_download_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_confirm_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    removeDialog(DIALOG_DOWNLOAD_CONFIRM);
                                    // The download itself runs on a new thread, so the confirm
                                    // button returns at once.
                                    Thread downloadThread = new Thread(
                                            downloadProcess);
                                    downloadThread.start();
                                }
                            })
                    .setNegativeButton(R.string.dialog_confirm_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    removeDialog(DIALOG_DOWNLOAD_CONFIRM);
                                }
                            }).create();
            return mDialog;
        case DIALOG_DELETE_QUESTION:
            int msgId = R.string.dialog_message_delete_confirm;
            // On the downloads tab the confirmation text differs, because deleting there also
            // removes the files.
            if (mSelectedMenu == 1)
                msgId = R.string.dialog_message_filedelete_confirm;
            mDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.dialog_title_noti)
                    .setMessage(msgId)
                    .setPositiveButton(R.string.dialog_confirm_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    removeDialog(DIALOG_DELETE_QUESTION);
                                    selectDelete();
                                }
                            })
                    .setNegativeButton(R.string.dialog_confirm_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    removeDialog(DIALOG_DELETE_QUESTION);
                                }
                            }).create();
            return mDialog;
        case DIALOG_HELP:
            layout = (LinearLayout) View.inflate(this, R.layout.dialog_help,
                    null);

            mDialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.dialog_title_help)
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_confirm_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    removeDialog(DIALOG_HELP);
                                }
                            }).create();
            return mDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Hands the checked items to MP3PlayerActivity as three parallel lists (number, title, path)
     * plus the current tab. Request code ACTIVITY_REQUEST_FINISH means an OK result also
     * closes this activity.
     */
    public void selectMp3PlayStart() {
        // Counts the checked rows copied into the lists; zero means there is nothing to play.
        int cnt = 0;

        // The lists are reused. Clearing them drops entries left by an earlier play or delete.
        if (selectMp3Idx != null) {
            selectMp3Idx.clear();
            selectMp3Title.clear();
            selectMp3Playpath.clear();
        }

        // Rows are taken in list order. With rows 0 and 2 checked, each list gets two entries: row
        // 0's, then row 2's.
        if (isListChecked != null) {
            for (int i = 0; i < isListChecked.length; i++) {
                if (isListChecked[i]) {
                    selectMp3Idx.add(mArraylist.get(i).getListNum());
                    selectMp3Title.add(mArraylist.get(i).getListText1());
                    selectMp3Playpath.add(mArraylist.get(i).getListImage());
                    cnt++;
                }
            }
        }

        if (cnt == 0) {
            Toast.makeText(getApplicationContext(), R.string.select_list_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            Bundle bun = new Bundle();

            bun.putStringArrayList("mp3PlayIdx", selectMp3Idx);
            bun.putStringArrayList("mp3PlayName", selectMp3Title);
            bun.putStringArrayList("mp3PlayPath", selectMp3Playpath);
            bun.putInt("mp3PlayKind", mSelectedMenu);

            intent.setClass(this, MP3PlayerActivity.class);
            intent.putExtras(bun);
            startActivityForResult(intent, ACTIVITY_REQUEST_FINISH);
        }
    }

    public boolean saveMp3file() {
        // _data holds the file path on the device, stored as the play path.
        String[] columns = new String[] { "_display_name", "_id", "artist",
                "album", "title", "duration", "_data" };
        // Matches display names ending in .mp3; SQLite's LIKE ignores case for ASCII letters, so
        // .MP3 matches too.
        String where = "_display_name like \"%.mp3\"";
        ContentResolver resolver = getContentResolver();

        MusicDbAdapter DBCon = new MusicDbAdapter(this);
        DBCon.open();

        Cursor cursor = resolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, where,
                null, null);

        boolean mp3FileExist = false;
        int countList = cursor.getCount();

        // Only a non-empty result replaces mp3musiclist, so a query with no matches leaves the old
        // rows and returns false.
        if (countList > 0) {
            mp3FileExist = true;
            DBCon.beginTransaction();
            try {
                // Deleting all rows and inserting the new ones in one transaction means a failure
                // part-way leaves the previous table intact.
                DBCon.deleteByQuery("mp3musiclist", "");
                if (cursor.moveToFirst()) {
                    String title;
                    String artist;
                    String album;
                    String playpath;
                    int titleColumn = cursor
                            .getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int artistColumn = cursor
                            .getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int albumColumn = cursor
                            .getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int playpathColumn = cursor
                            .getColumnIndex(MediaStore.Audio.Media.DATA);
                    do {
                        title = cursor.getString(titleColumn);
                        artist = cursor.getString(artistColumn);
                        album = cursor.getString(albumColumn);
                        playpath = cursor.getString(playpathColumn);
                        DBCon.insertMp3MusicListRow(title, artist, album, "",
                                playpath);
                    } while (cursor.moveToNext());
                }
                DBCon.setTransactionSuccessful();
            } finally {
                DBCon.endTransaction();
            }

        }
        cursor.close();
        DBCon.close();
        return mp3FileExist;
    }

    /**
     * Copies each checked row's number, title and path into mp3favoritelist in one transaction.
     * With nothing checked, it commits nothing and shows the empty-selection toast.
     */
    public void saveFavorite() {
        int listChecked = 0;
        MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
        mDbHelper.open();
        mDbHelper.beginTransaction();
        try {
            // The null check sits in the loop condition, so an absent flag array just skips the
            // loop.
            for (int i = 0; isListChecked != null && i < isListChecked.length; i++) {
                if (isListChecked[i]) {
                    String songIdx = mArraylist.get(i).getListNum();
                    String songName = mArraylist.get(i).getListText1();
                    String playPath = mArraylist.get(i).getListImage();

                    mDbHelper.insertMp3FavoriteListRow(songIdx, songName, "",
                            "", "", playPath);
                    listChecked++;
                }
            }
            mDbHelper.setTransactionSuccessful();
        } finally {
            mDbHelper.endTransaction();
        }

        if (listChecked > 0) {
            Toast.makeText(getApplicationContext(), R.string.add_mp3_file,
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), R.string.select_list_empty,
                    Toast.LENGTH_SHORT).show();
        }

        mDbHelper.close();
    }

    /**
     * Runs on its own thread. Only rows with a numeric size (tab 0) can be summed. The storage
     * check comes after the count, so an empty selection reports "nothing selected" even when
     * storage is missing.
     */
    private Runnable downloadProcess = new Runnable() {
        public void run() {
            mTotalSize = 0;
            if (isListChecked != null) {
                int cnt = 0;
                for (int i = 0; i < isListChecked.length; i++) {
                    if (isListChecked[i]) {
                        // Checked rows with sizes 300 and 500 give mTotalSize 800.
                        mTotalSize = mTotalSize
                                + Integer.parseInt(mArraylist.get(i)
                                        .getListText2());
                        cnt++;
                    }
                }

                if (cnt == 0) {
                    mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_EMPTY);
                    return;
                } else {
                    if (!Common.sdcard_mount_check()) {
                        mHandler.sendEmptyMessage(MESSAGE_SDCARD_NOTEXIST);
                        return;
                    }

                    // Must be true before MESSAGE_DOWNLOAD_START, because the dialog that message
                    // opens starts the progress poll, which stops at once when this is false.
                    mIsTransfer = true;
                    mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_START);
                    try {
                        // true means every checked item was saved and no cancel or failure
                        // occurred; anything else, including an exception, ends as a cancel.
                        if (insertDown()) {
                            mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_COMPLETE);
                        } else {
                            mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_CANCEL);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_CANCEL);
                    }
                }
            } else {
                mHandler.sendEmptyMessage(MESSAGE_DOWNLOAD_EMPTY);
            }
        }
    };

    /**
     * Downloads each checked item to Common.getFileDir plus "<idx>.mp3" and records that local
     * path in mp3downlist, so item 12 ends up at the file dir followed by "12.mp3". mIsTransfer is
     * checked per item, so a cancel or a failed download skips the remaining items. The rows
     * already added are kept, because the transaction is still marked successful.
     */
    public boolean insertDown() {
        int listChecked = 0;
        MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
        mDbHelper.open();
        mDbHelper.beginTransaction();
        try {
            // Walks every row. When mIsTransfer is false, the rest of the rows pass without any
            // work.
            for (int i = 0; i < isListChecked.length; i++) {
                if (mIsTransfer) {
                    if (isListChecked[i]) {
                        // The number must parse as an int for the database row; it is read before
                        // any network call.
                        int songIdx = Integer.parseInt(mArraylist.get(i).getListNum());
                        String songName = mArraylist.get(i).getListText1();
                        String playPath = Common.getFileDir(MP3ListActivity.this)
                                + mArraylist.get(i).getListNum() + ".mp3";
                        boolean downloaded = false;
                        try {
                            // The server is asked for a direct address for the item. The reply is
                            // used only if it starts with "http" and ends with ".mp3".
                            String downloadUrl = Common
                                    .getUrlContent("http://mp3.example/mp3/mp3_download_url.php?idx="
                                            + mArraylist.get(i).getListNum());

                            if (downloadUrl != null
                                    && downloadUrl.startsWith("http")
                                    && downloadUrl.endsWith(".mp3")) {
                                // Both branches save the file under "<number>.mp3", which matches
                                // playPath.
                                downloaded = Common.downloadContent(MP3ListActivity.this,
                                        downloadUrl,
                                        mArraylist.get(i).getListNum() + ".mp3");
                            } else {
                                // fall back to the path stored with the list item
                                String fileUrl = mArraylist.get(i).getListImage();
                                downloaded = Common.downloadContent(MP3ListActivity.this,
                                        fileUrl, mArraylist.get(i).getListNum()
                                                + ".mp3");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A failed download, or one the server refused, records no row and ends
                        // the transfer as a cancel does.
                        if (!downloaded || Common.mStatusCode != 200) {
                            mIsTransfer = false;
                            continue;
                        }
                        // A row is recorded only after a successful download, so mp3downlist lists
                        // only files that were saved.
                        mDbHelper.insertMp3DownListRow(songIdx, songName, "",
                                "", "", playPath);

                        listChecked++;
                    }
                }
            }
            mDbHelper.setTransactionSuccessful();
        } finally {
            mDbHelper.endTransaction();
        }

        mDbHelper.close();
        // With three items checked and all saved, this is true. If the user cancels after the
        // first, the first row is still committed, but the result is false, so
        // MESSAGE_DOWNLOAD_CANCEL is shown.
        return mIsTransfer && listChecked > 0;
    }

    /**
     * Toggles all the checks: none or some checked becomes all checked, and all checked becomes
     * none. With 2 of 5 checked, all 5 end up checked. The ListView's own state and isListChecked
     * are set together so they stay in step.
     */
    public void selectAll() {

        ListView lv = getListView();

        // No adapter means no rows; returning here also avoids using a flag array that may be
        // null.
        if (lv.getAdapter() == null)
            return;

        int cnt = 0;
        for (int i = 0; i < isListChecked.length; i++) {

            if (isListChecked[i])
                cnt++;

        }

        if (cnt == 0) {

            for (int i = 0; i < isListChecked.length; i++) {

                lv.setItemChecked(i, true);
                isListChecked[i] = true;
            }

        } else if (cnt == isListChecked.length) { // 모두선택되어 있으면
            for (int i = 0; i < isListChecked.length; i++) {

                lv.setItemChecked(i, false);
                isListChecked[i] = false;

            }
        } else { // 일부만 선택되어 있다면
            for (int i = 0; i < isListChecked.length; i++) {

                lv.setItemChecked(i, true);
                isListChecked[i] = true;

            }
        }

        // Redraws the rows so each checkbox image matches the new flags.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the checked rows from the current tab's table, matched by play path. On the
     * downloads tab it also deletes the files. It then reloads the tab, which clears every check.
     */
    public void selectDelete() {

        int cnt = 0;

        // Checked first, for all tabs, since the downloads tab deletes files on that storage.
        if (!Common.sdcard_mount_check()) {
            mHandler.sendEmptyMessage(MESSAGE_SDCARD_NOTEXIST);
            return;
        }

        if (selectMp3Playpath != null) {
            selectMp3Playpath.clear();
        }

        if (isListChecked != null) {
            for (int i = 0; i < isListChecked.length; i++) {
                if (isListChecked[i]) {
                    // Rows are matched by path, not by number, so this list is all the delete loop
                    // needs.
                    selectMp3Playpath.add(mArraylist.get(i).getListImage());
                    cnt++;
                }
            }
        }

        if (cnt == 0) {
            Toast.makeText(getApplicationContext(), R.string.select_list_empty,
                    Toast.LENGTH_SHORT).show();
        } else {
            MusicDbAdapter mDbHelper = new MusicDbAdapter(this);
            mDbHelper.open();
            mDbHelper.beginTransaction();
            try {
                for (int i = 0; i < selectMp3Playpath.size(); i++) {
                    switch (mSelectedMenu) {
                    case 1: // 다운로드
                        mDbHelper.deleteRowByPlaypath("mp3downlist",
                                selectMp3Playpath.get(i).toString());
                        // Only downloaded files are removed from storage. Device songs and
                        // favourites lose just their rows.
                        File fd = new File(selectMp3Playpath.get(i).toString());
                        if (fd.exists())
                            fd.delete();
                        break;
                    case 2:
                        mDbHelper.deleteRowByPlaypath("mp3musiclist",
                                selectMp3Playpath.get(i).toString());
                        break;
                    case 3:
                        mDbHelper.deleteRowByPlaypath("mp3favoritelist",
                                selectMp3Playpath.get(i).toString());
                        break;
                    default:
                        break;
                    }
                }
                mDbHelper.setTransactionSuccessful();
            } finally {
                mDbHelper.endTransaction();
            }

            switch (mSelectedMenu) {
            case 1: // 다운로드
                Toast.makeText(getApplicationContext(),
                        R.string.mp3downlist_deleted, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(),
                        R.string.mp3musiclist_deleted, Toast.LENGTH_SHORT)
                        .show();
                break;
            case 3:
                Toast.makeText(getApplicationContext(),
                        R.string.mp3favoritelist_deleted, Toast.LENGTH_SHORT)
                        .show();
                break;

            default:
                break;
            }

            if (mDbHelper != null) {
                mDbHelper.close();
            }
            // Reloads without removeList, so rows left in the table are shown again with fresh,
            // unchecked flags.
            showMp3List(mSelectedMenu);

        }
    }

    /**
     * Refreshes mp3musiclist from the media store on a worker thread. It brackets the work with
     * spinner messages and picks the completion message from saveMp3file's result.
     */
    private class RefreshThread extends Thread {
        public void run() {
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_START);

            try {
                // Pauses for one second after posting the spinner, before the media-store query.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!saveMp3file()) {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_EMPTY);
            } else {
                mHandler.sendEmptyMessage(MESSAGE_REFRESH_COMPLETE);
            }
        }
    }

    /**
     * Asks the media scanner to scan the external storage root, which current platforms walk
     * with everything under it. They refuse the system's ACTION_MEDIA_MOUNTED from apps.
     */
    public void mediaScan() {
        MediaScannerConnection.scanFile(this, new String[] {
                Environment.getExternalStorageDirectory().getPath() }, null, null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // In multiple-choice mode the ListView flips the row's check before this callback runs, so
        // its current state is copied into the flag array.
        isListChecked[position] = l.getCheckedItemPositions().get(position);

        if (mAdapter != null) {
            // Redraws so the row's checkbox image follows the new flag.
            mAdapter.notifyDataSetChanged();
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items are added without ids, so onOptionsItemSelected tells them apart by comparing title
     * text.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        menu.add(R.string.option_menu_help);
        menu.add(R.string.option_menu_play);
        menu.add(R.string.option_menu_send);
        menu.add(R.string.option_menu_exit);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getTitle().toString()
                .equals(getResources().getText(R.string.option_menu_help))) {
            showDialog(DIALOG_HELP);
        } else if (item
                .getTitle()
                .toString()
                .equals(getResources().getText(R.string.option_menu_play))) {
            // Opens the player only while Common.isActivate is true; otherwise it shows a toast,
            // as there is nothing playing to show.
            if (Common.isActivate(this)) {
                Intent intent = new Intent();

                intent.setClass(this, MP3PlayerActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_FINISH);
            } else {
                Toast.makeText(getApplicationContext(),
                        R.string.select_play_empty, Toast.LENGTH_SHORT).show();
            }
        } else if (item
                .getTitle()
                .toString()
                .equals(getResources().getText(R.string.option_menu_send))) {
            // Shares a store link built from this app's package name as plain text, through the
            // system chooser.
            String msg = "http://market.android.com/details?id=" + getPackageName();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(intent,
                    getText(R.string.option_menu_send)));
        } else if (item
                .getTitle()
                .toString()
                .equals(getResources().getText(R.string.option_menu_exit))) {
            // Exit stops playback, cancels notification 0, and then kills the process rather than
            // finishing activities one by one.
            if (Common.isActivate(this)) {
                stopService(new Intent(this, MP3PlayerService.class));
            }
            NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNM.cancel(0);
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the player closes this screen as well and stops the service.
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_REQUEST_FINISH) {
            finish();
            if (Common.isActivate(this)) {
                stopService(new Intent(this, MP3PlayerService.class));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the footer spinner, then always posts MESSAGE_SHOW_LIST. The post is delayed 200 ms
     * when a new catalogue was fetched. When there is no update, mList is null and tab 0 reads the
     * stored table.
     */
    private Runnable listProcess = new Runnable() {
        public void run() {
            mHandler.sendEmptyMessage(MESSAGE_LOADING_START);
            if (checkList()) {
                mHandler.sendEmptyMessageDelayed(MESSAGE_SHOW_LIST, 200);
            } else {
                mHandler.sendEmptyMessage(MESSAGE_SHOW_LIST);
            }
        }
    };

    /**
     * Asks the server for its list stamp, the first tab-separated field of the reply, and compares
     * it with the saved one. A new stamp triggers getList. A null reply throws inside the try and
     * counts as no update.
     */
    private boolean checkList() {
        boolean isUpdate = false;
        try {
            String reply = Common.getUrlContent("http://mp3.example/mp3/mp3_list_check.php?song_div=9");
            Log.e(TAG, "checkList : " + reply);
            // A reply without a tab is not a stamp reply, so nothing is fetched.
            if (reply.contains(("\t"))) {
                String[] fields = reply.split("\t");
                String src = getPackageName() + "_preferences";
                SharedPreferences pref = getSharedPreferences(src, MODE_PRIVATE);
                String update = pref.getString(Common.PREFERENCE_KEY_UPDATE_PRE, "");
                // reload the list only when the server's update stamp changed
                if (!update.equals(fields[0])) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(Common.PREFERENCE_KEY_UPDATE_PRE, fields[0]);
                    isUpdate = getList();
                    // The stamp is saved only once the list came, so a failed fetch is tried
                    // again on the next check.
                    if (mList != null)
                        editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpdate;
    }

    /**
     * Fetches one catalogue page into mList. It returns true whenever the request doesn't throw,
     * even when the reply has no tab and mList stays null; checkList then skips saving the stamp.
     */
    private boolean getList() {
        mList = null;
        try {
            String reply = Common.getUrlContent("http://mp3.example/mp3/mp3_list.php?song_div=9&page=" + mPage);
            if (reply.contains(("\t"))) {
                mList = reply;
            } else {
                mList = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Drops the rows and the adapter and starts again from page 0, before another tab's list is
     * loaded.
     */
    private void removeList() {
        mPage = 0;
        mArraylist = null;
        mAdapter = null;
        setListAdapter(null);
    }

    /**
     * Shows the Cauly container, layout_ad02, and hides the Adam one, layout_ad01. The listener is
     * attached only the first time, since adView_Cauly stays set afterwards.
     */
    private void initCauly() {
        LinearLayout lAd01 = (LinearLayout) findViewById(R.id.layout_ad01);
        LinearLayout lAd02 = (LinearLayout) findViewById(R.id.layout_ad02);
        lAd01.setVisibility(View.GONE);
        lAd02.setVisibility(View.VISIBLE);

        if (adView_Cauly == null) {
            adView_Cauly = (CaulyAdView) findViewById(R.id.xmladview);
            adView_Cauly.setAdViewListener(this);
        }
    }

    @Override
    public void onCloseLandingScreen(CaulyAdView arg0) {

    }

    /**
     * The first Cauly failure builds and shows the Adam view. Later failures only switch the
     * containers back to Adam.
     */
    @Override
    public void onFailedToReceiveAd(CaulyAdView adView, int errorCode,
            String errorMessage) {
        if (adView_Adam == null) {
            initAdam();
        } else {
            LinearLayout lAd01 = (LinearLayout) findViewById(R.id.layout_ad01);
            LinearLayout lAd02 = (LinearLayout) findViewById(R.id.layout_ad02);
            lAd01.setVisibility(View.VISIBLE);
            lAd02.setVisibility(View.GONE);
        }

    }

    @Override
    public void onReceiveAd(CaulyAdView adView, boolean isBannerAd) { // 광고 수신 성공/실패 메소드
        LinearLayout lAd01 = (LinearLayout) findViewById(R.id.layout_ad01);
        LinearLayout lAd02 = (LinearLayout) findViewById(R.id.layout_ad02);

        if (isBannerAd) { // 배너 광고수신 시
            // A Cauly banner arrived, so its container is shown if Adam's was on screen.
            if (lAd02.getVisibility() == View.GONE) {
                lAd01.setVisibility(View.GONE);
                lAd02.setVisibility(View.VISIBLE);
            }

        } else { // AdFall 수신 시
            // A Cauly answer that is not a banner falls back to Adam, building it the first time.
            if (lAd01.getVisibility() == View.GONE) {
                if (adView_Adam == null) {
                    initAdam();
                } else {
                    lAd01.setVisibility(View.VISIBLE);
                    lAd02.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onShowLandingScreen(CaulyAdView arg0) {

    }

    /**
     * Shows the Adam container and wires its listeners. Only the failure listener acts: it
     * switches back to Cauly unless the message mentions "screen sleep", which is only logged.
     */
    private void initAdam() {
        LinearLayout lAd01 = (LinearLayout) findViewById(R.id.layout_ad01);
        LinearLayout lAd02 = (LinearLayout) findViewById(R.id.layout_ad02);
        lAd01.setVisibility(View.VISIBLE);
        lAd02.setVisibility(View.GONE);

        adView_Adam = (AdView) findViewById(R.id.adview);
        adView_Adam.setOnAdClickedListener(new AdView.OnAdClickedListener() {
            public void OnAdClicked() {
            }
        });

        adView_Adam.setOnAdFailedListener(new AdView.OnAdFailedListener() {
            public void OnAdFailed(AdError error, String message) {
                if (message != null && message.toLowerCase().contains("screen sleep")) {
                    Log.w(TAG, "OnAdFailed ### 1 : " + message);
                } else {
                    Log.w(TAG, "OnAdFailed ### 2 : " + message);
                    initCauly();
                }
            }
        });

        adView_Adam.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
            public void OnAdLoaded() {
            }
        });

        adView_Adam.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {
            public void OnAdWillLoad(String url) {
            }
        });

        adView_Adam.setOnAdClosedListener(new AdView.OnAdClosedListener() {
            public void OnAdClosed() {
            }
        });

        // 애니메이션 타입
        adView_Adam.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);

        adView_Adam.setVisibility(View.VISIBLE);
    }

    /**
     * Draws each row as a title plus a checkbox image taken from isListChecked, so the flag array
     * must have one entry for every item in this adapter.
     */
    private class ListAdapter extends ArrayAdapter<ItemList> {

        private ArrayList<ItemList> items;

        public ListAdapter(Context context, int textViewResourceId,
                ArrayList<ItemList> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Row views are recycled. A new one is inflated only when none is passed in, and both
            // the title and the checkbox are set on every call, so no stale row state survives.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.mp3list_row, null);
            }
            ItemList list = items.get(position);

            if (list != null) {

                TextView titleText = (TextView) v.findViewById(R.id.mp3_title);
                ImageView mChecked = (ImageView) v
                        .findViewById(R.id.listitem_check);

                if (titleText != null) {
                    titleText.setText(list.getListText1());
                }

                if (mChecked != null) {

                    if (isListChecked[position]) {
                        mChecked.setImageResource(R.drawable.checkbox_on);
                    } else {
                        mChecked.setImageResource(R.drawable.checkbox_off);
                    }
                }
            }
            return v;
        }
    }
}
