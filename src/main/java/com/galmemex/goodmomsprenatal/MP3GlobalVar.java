/*
 * Application subclass whose static fields hold all player state. This includes one shared
 * MediaPlayer, parallel lists of selected song indices, titles and paths, the playOrder array, and
 * the repeat, shuffle and player-state flags. nextSong and prevSong move mPlayCount, build the
 * path from selectMp3Playpath, then call setPlaySong and playSongStart in that order. Each move
 * also picks a new random background different from the last one. setPlaySong prepares
 * synchronously and sends a play-count request on a new thread. Because every field is static, all
 * callers read and change the same state.
 */
package com.galmemex.goodmomsprenatal;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MP3GlobalVar extends Application {

	protected static final String TAG = "MP3GlobalVar";
	
	static boolean mIsPause;
	/** Whether the last setPlaySong prepared its song, so that playSongStart may start it. */
	static boolean mIsPrepared = false;
	static boolean mRestartFlag = false;
	static boolean mIsNotiShow = false;

	static int mDuration;

	// 전화 수신 리스너
	static PhoneStateListener phoneStateListener = null;
	static TelephonyManager telephonyManager = null;
	

	static MediaPlayer mMediaPlayer = null;	

	

	static String mCurrentIdx;
	static String mPrevIdx = "";
	static String mCurrentTitle = null;
	
	
	/**
	 * The three lists are parallel: one value from playOrder picks the same song in each.
	 */
	static ArrayList<String> selectMp3Idx = new ArrayList<String>();
	static ArrayList<String> selectMp3Title = new ArrayList<String>();
	static ArrayList<String> selectMp3Playpath = new ArrayList<String>();
	
	static final String MEDIA_PATH = "";
	static String path;
	
	/**
	 * Maps a play position, mPlayCount, to an index into the select lists. Positions 0 through
	 * mBasePlayListNum are read.
	 */
	static int[] playOrder;
	
	static int playListNum;			
	static int selectMp3PlayKind = 0;		
	/**
	 * Last play position: nextSong advances only while mPlayCount is below it, and prevSong wraps
	 * to it.
	 */
	static int mBasePlayListNum;
	static int mPlayCount = 0;			
	static int mSelectRepeatSetting = -1;	
	static boolean mClickBar;
	
	static boolean isStopPress = false;
	static int repeatState = 0;		
	static int shuffleState = 0;	
	static int mPlayerState = 0;		

	
	static final int PLAYER_STATE_PLAY = 0;
	static final int PLAYER_STATE_PAUSE = 1;
	static final int PLAYER_STATE_STOP = 2;

	static final int SHUFFLE_OFF = 0;
	static final int SHUFFLE_ON = 1;
	

	static final int REPEAT_OFF = 0;
	static final int REPEAT_ONE = 1;
	static final int REPEAT_ALL = 2;
	

	/**
	 * Ten backgrounds, so mTotalBackNum is 10 and nextInt picks 0 through 9.
	 */
	static int[] mBackground = {	
		R.drawable.mp3play_bg1, 	R.drawable.mp3play_bg2, 	R.drawable.mp3play_bg3, 
		R.drawable.mp3play_bg4, 	R.drawable.mp3play_bg5, 	R.drawable.mp3play_bg6,
		R.drawable.mp3play_bg7, 	R.drawable.mp3play_bg8, 	R.drawable.mp3play_bg9, 
		R.drawable.mp3play_bg10
	};
	
	static int mPrevBack;
	static int mCurrentBack;
	static int mTotalBackNum = mBackground.length;
	static Random rnd = new Random();
	
	static long mStartTime;
	static long mEndTime;
	static boolean mIsStartFlag = false;
	static boolean mIsStopFlag = false;
	static int finishTime = -1;
	
	static void setPlaySong(String filePath) {
		
		// Index and title come from playOrder[mPlayCount], not from filePath, so mPlayCount must be
		// set before this call.
		mCurrentIdx = selectMp3Idx.get(playOrder[mPlayCount]).toString();
		mCurrentTitle = selectMp3Title.get(playOrder[mPlayCount]).toString();
		
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		
		try {			
			mIsPrepared = false;
			mMediaPlayer.reset();			
			// An absolute path is opened as a file and passed by descriptor, and the stream is
			// closed once the source is set. Any other string goes to setDataSource as is.
			if (filePath != null && filePath.startsWith("/")) {
				FileInputStream fis = new FileInputStream(filePath);
				try {
					mMediaPlayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
			} else {
				mMediaPlayer.setDataSource(filePath);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks. If it or the data source throws, the error is only logged, no play
			// count is sent and mIsPrepared stays false, so playSongStart leaves the song stopped.
			mMediaPlayer.prepare();	
			mIsPrepared = true;

			// The play-count request runs on its own thread because getUrlContent blocks on the
			// network. Its result is ignored.
			Thread playcountThread = new Thread(playcountProcess);
			playcountThread.start();			
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	static Runnable playcountProcess = new Runnable() {
		@Override
		public void run() {
			try {
				Common.getUrlContent(Common.ADDRESS_MP3_PLAYCOUNT + "?idx=" + mCurrentIdx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	static void playSongStart() {
		// Clearing isStopPress lets the next nextSong or prevSong stop the current song before
		// switching.
		if (isStopPress)
			isStopPress = false;
		if (!mIsPrepared) {
			// Left stopped, as stopSong leaves a song, instead of starting an unprepared player.
			mPlayerState = PLAYER_STATE_STOP;
			mIsStopFlag = true;
			mIsStartFlag = false;
			return;
		}
		// The duration, in milliseconds, is read once playback has started.
		mMediaPlayer.start();		
		
		mDuration = mMediaPlayer.getDuration();	
		mPlayerState = PLAYER_STATE_PLAY;
		
		mIsStartFlag = true;
		mIsStopFlag = false;
	}
	
	
	static void nextSong() {
		// Below the last position, playback steps forward one. At the end it wraps to position 0
		// only under REPEAT_ALL; otherwise nothing changes. For example, with mBasePlayListNum 3,
		// mPlayCount 3 and REPEAT_OFF, the call does nothing.
		if (mPlayCount < mBasePlayListNum) {
			// When stop was already pressed, the player is already stopped, so stopping again is
			// skipped.
			if (!isStopPress)
				stopSong();
			
			mPlayCount++;
			path = MEDIA_PATH + selectMp3Playpath.get(playOrder[mPlayCount]).toString();
			setPlaySong(path);
			playSongStart();
			
			// Draws again until the index differs from the previous background.
			do {
				mCurrentBack = rnd.nextInt(mTotalBackNum);
			} while (mPrevBack == mCurrentBack);
			mPrevBack = mCurrentBack;
		} else {
			if (repeatState == REPEAT_ALL) {
				mPlayCount = 0;
				path = MEDIA_PATH + selectMp3Playpath.get(playOrder[mPlayCount]).toString();
				setPlaySong(path);
				playSongStart();
				
				do {
					mCurrentBack = rnd.nextInt(mTotalBackNum);
				} while (mPrevBack == mCurrentBack);
				mPrevBack = mCurrentBack;
			}
		}	
	}
	
	static void prevSong() {
		// Mirrors nextSong: steps back one, or under REPEAT_ALL wraps from position 0 to
		// mBasePlayListNum.
		if ( mPlayCount > 0) {
			if (!isStopPress)
				stopSong();
			mPlayCount--;
			path = MEDIA_PATH + selectMp3Playpath.get(playOrder[mPlayCount]).toString();
			setPlaySong(path);
			playSongStart();
			
			do {
				mCurrentBack = rnd.nextInt(mTotalBackNum);
			} while (mPrevBack == mCurrentBack);
			mPrevBack = mCurrentBack;
		} else {
			if (repeatState == REPEAT_ALL) {
				mPlayCount = mBasePlayListNum;
				path = MEDIA_PATH + selectMp3Playpath.get(playOrder[mPlayCount]).toString();
				setPlaySong(path);
				playSongStart();
				
				do {
					mCurrentBack = rnd.nextInt(mTotalBackNum);
				} while (mPrevBack == mCurrentBack);
				mPrevBack = mCurrentBack;
			}
		}
	}
	
	static void stopSong() {
		if (mMediaPlayer != null) {
			
			/* 예외 처리 */
			if ((mPlayCount == mBasePlayListNum) && (!(repeatState == REPEAT_ALL))) {
				mMediaPlayer.seekTo(0);
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			} else {
				mMediaPlayer.seekTo(0);
				mMediaPlayer.stop();
			}
			
			
			if (mIsPause) 
				mIsPause = false;
			mPlayerState = PLAYER_STATE_STOP;
			
			mIsStopFlag = true;
			mIsStartFlag = false;
		}
	}
	
	static void pauseSong() {
		if (mMediaPlayer != null) {
			
			// Only stopSong clears mIsPause, so it stays true through a later playSongStart.
			mIsPause = true;
			mMediaPlayer.pause();
			mPlayerState = PLAYER_STATE_PAUSE;
		}
	}
}
