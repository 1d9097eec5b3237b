/*
 * Stops music playback when a broadcast carries a true isTimerStop extra, but only if the player
 * service is running and the shared player is playing.
 */
package com.galmemex.goodmomsprenatal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {
	protected static final String TAG = "AlarmReceiver";
	

	private MP3GlobalVar MP3Global = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle mBundle = intent.getExtras();
		
		if( mBundle != null){
			// A missing isTimerStop key reads as false, so broadcasts without it do nothing.
			if( mBundle.getBoolean("isTimerStop") ) {
				if( Common.isActivate(context) ){
					MP3Global = (MP3GlobalVar) context.getApplicationContext();
					if( MP3GlobalVar.mMediaPlayer != null && MP3GlobalVar.mMediaPlayer.isPlaying() ){
						MP3GlobalVar.stopSong();
					}
				}
			}
		}
	}

}
