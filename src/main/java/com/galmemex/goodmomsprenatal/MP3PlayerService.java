/*
 * Keeps the shared MediaPlayer, held in the application object, moving from song to song, pauses
 * it for phone calls, and shows an ongoing notification for the current title. onCreate resets the
 * shared playback flags and attaches a completion listener and a call-state listener to the global
 * player. If there is no player, it hides the notification and ends the process instead. Each
 * start request and each move to a new track starts a thread that posts updateGUI to a handler
 * made in onCreate, and the notification is redrawn there. onDestroy stops the player, unregisters
 * the call listener, clears the player and ends the process unless mRestartFlag is set.
 */
package com.galmemex.goodmomsprenatal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Random;

public class MP3PlayerService extends Service {
	protected static final String TAG = "MP3PlayerService";
	
	/**
	 * The application object, cast once in onCreate; the player, repeat state, pause flags and
	 * current path are shared with the rest of the app through it.
	 */
	private MP3GlobalVar MP3Global = null;
	
	private NotificationManager mNM;
	private Thread mThreadService;
    private Handler mServiceHandler;
   
    /**
     * Notification id passed to both notify and cancel; it is never reassigned, so show and hide
     * always act on the same notification.
     */
    private int mIconKind = 0; 
 
    
    //-- 플레이서비스의 메소드 
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
	 
	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		 
		MP3Global = ((MP3GlobalVar)getApplicationContext());
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
 		
	    // Created in onCreate, so the handler belongs to the thread that runs onCreate, and
	    // updateGUI posted from worker threads runs there.
	    mServiceHandler = new Handler(); 
	    
		// These flags are reset before the listeners below are attached, so the listeners never
		// see values left from an earlier run.
		MP3Global.mPrevIdx = "";
		MP3Global.mIsPause = false;
		MP3Global.mClickBar = false;
		MP3Global.mSelectRepeatSetting = -1;
		MP3Global.rnd = new Random();
		
		if ( MP3Global.mMediaPlayer == null )
		{
			hideNotification(mIconKind);	// 노티케이션 아이콘 숨기고...
			android.os.Process.killProcess(android.os.Process.myPid());
		}		
		else
		{						
			//====================================================================
			// 리스너 등록 
			//====================================================================
			MP3Global.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
				@Override 
				public void onCompletion(MediaPlayer mp) {
					// A finished track only moves playback on when stop was not pressed.
					// REPEAT_ONE reloads the same path. Any other value moves to the next song
					// and refreshes the notification on a new thread.
					if(!MP3Global.isStopPress)
					{
				        MP3Global.stopSong();
				        if(MP3Global.repeatState == MP3GlobalVar.REPEAT_ONE)
				        {
				        	MP3Global.setPlaySong(MP3Global.path);
							MP3Global.playSongStart(); 
				        }
				        else
				        {
				        	// The REPEAT_ONE branch above leaves the notification as it is; only a
				        	// move to another song redraws it, through the same worker-thread path
				        	// as a start request.
				        	MP3Global.nextSong();

						    mThreadService = new Thread(backgroundProcess, "MP3PlayerService");
						    mThreadService.start();	        	
				        }
					}
				}
			});
			
			//-- 전화가 왔을 때의 처리 설정 --//
			MP3Global.phoneStateListener = new PhoneStateListener() { 
				@Override 
				public void onCallStateChanged(int state, String incomingNumber) { 
					Log.i(TAG, "=========== onCallStateChanged : "+ state);
					
					switch(state){ 

					// Resumes only when mIsPause was set by the ringing or off-hook branch. The
					// user's pause also sets mPlayerState to PLAYER_STATE_PAUSE, so a song the
					// user paused stays paused after the call.
					case TelephonyManager.CALL_STATE_IDLE: 
						// mIsPause = true 인경우, MP3 Player가 일시정지 되었을 때 다시 플레이하도록 함.
						if(MP3Global.mIsPause && MP3Global.mPlayerState != MP3GlobalVar.PLAYER_STATE_PAUSE)
						{
							MP3Global.mIsPause = false;
							MP3Global.mMediaPlayer.start();
							Log.i(TAG, "@@@ CALL_STATE_IDLE MP3Global.mMediaPlayer.start()");
						}
						break; 

					// OFFHOOK and RINGING act the same way: a playing song is paused and mIsPause
					// is set so that IDLE can resume it. The sleep holds the listener's thread for
					// 500 ms after the pause.
					case TelephonyManager.CALL_STATE_OFFHOOK: 
						if(MP3Global.mMediaPlayer.isPlaying()) {  
							MP3Global.mIsPause = true;
							MP3Global.mMediaPlayer.pause();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							Log.i(TAG, "@@@ CALL_STATE_OFFHOOK MP3Global.mMediaPlayer.pause()");
						}	
						break; 

					case TelephonyManager.CALL_STATE_RINGING: 
						if(MP3Global.mMediaPlayer.isPlaying()) {  
							MP3Global.mIsPause = true;
							MP3Global.mMediaPlayer.pause();
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							
							Log.i(TAG, "@@@ CALL_STATE_RINGING MP3Global.mMediaPlayer.pause()");
						}							
						break; 

					// Any other state is ignored.
					default: 


						break; 
					} 
				} 
			}; // newPhoneStateListener 끝날때.. 

			// The listener stays registered until onDestroy passes LISTEN_NONE for the same
			// listener object.
			MP3Global.telephonyManager = 
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE); 

			// telephony manager 가 PhoneStateListener를 듣는다. 
			MP3Global.telephonyManager.listen(MP3Global.phoneStateListener, 
					PhoneStateListener.LISTEN_CALL_STATE); 
		}			
	}

	@Override
	public void onStart(Intent intent, int startId) { 	
		// Every start request, including repeated ones, redraws the notification.
		onStartService(intent,startId);
    }
	
    public void onStartService(Intent intent, int startId) {
	    // A new thread is made on each call, and the field keeps only the latest one.
	    mThreadService = new Thread(backgroundProcess, "MP3PlayerService");
	    mThreadService.start();
    }	
	
    public Runnable backgroundProcess = new Runnable() {
		public void run() {
			backgroundProcessing();
		}
	};
	public void backgroundProcessing() {
        try {
        	// The thread only posts; the notification work itself runs on the handler's thread.
        	mServiceHandler.post(updateGUI);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
	
    public Runnable updateGUI = new Runnable() {
		public void run() {
			updateGUI_Paint();
		}
	};	
	public void updateGUI_Paint() {
    	// The notification is shown only when Common.isActivate is true for this service;
    	// otherwise the post does nothing.
    	if ( Common.isActivate(MP3PlayerService.this) )
			showNotification(mIconKind);
	}	
	 
	@Override
	public void onDestroy() { 
    	Log.d(TAG, "onDestroy");
    	
    	// 초기 상태로 돌린다.
    	if ( MP3Global.mMediaPlayer.isPlaying() )
    		MP3Global.stopSong();
    	// The call listener uses the player cleared below, and the process may outlive this service.
    	MP3Global.telephonyManager.listen(MP3Global.phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	// With the player cleared, a later onCreate that finds no new player ends the process.
    	MP3Global.mMediaPlayer = null;
    	
    	

    	backgroundProcess = null;
    	mThreadService = null;
    	mServiceHandler = null; 
    	
    	updateGUI = null;
    	
    	// This removes the FLAG_NO_CLEAR notification, which the user cannot dismiss.
    	hideNotification(mIconKind);
    	
    	
    	// When mRestartFlag is set, the process survives this destroy and the flag is cleared, so
    	// the next destroy ends the process unless the flag is set again.
    	if ( !MP3Global.mRestartFlag )
    		android.os.Process.killProcess(android.os.Process.myPid()); 
    	else
    		MP3Global.mRestartFlag = false;
    	 
    	super.onDestroy();
    } 
	 
	@Override
	public boolean onUnbind(Intent intent) {	
        return super.onUnbind(intent);
	}	
	
 
    //---------------- Notification Control --------------//
    public int showNotification(int kind) {
    	// The method always returns 1.
    	int ret = 1;
    	  
        Intent notificationIntent = new Intent(getApplicationContext(), MP3PlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses and updates one
        // PendingIntent that opens the player activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.mp3play;
        // The title is read from a static field, so it shows whatever song was last stored there;
        // it is used as both the ticker and the content title.
        CharSequence tickerText = MP3GlobalVar.mCurrentTitle;

        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

        CharSequence contentTitle = tickerText;
        CharSequence contentText =  getText(R.string.app_name);
        

        
        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
        notification.flags |= Notification.FLAG_NO_CLEAR;
        
        // Notifying again with the same id replaces the shown notification instead of adding a
        // second one.
        mNM.notify(kind, notification);
        
        return ret;
    } // end : showNotification
       
    
    public void hideNotification(int iconKind) {
    	mNM.cancel(iconKind);
    } // end : hideNotification
    
}
