/*
 * Schedules a one-shot broadcast to AlarmReceiver, carrying isTimerStop=true, at the next time the
 * clock reaches a given hour and minute, and returns a Korean message giving the time left. The
 * hour/minute method works out the trigger time and hands it to the lower-level setAlarm with
 * request code 1. releaseAlarm cancels by building the same kind of broadcast intent, so it must
 * be given the request code that was used when the alarm was set.
 */
package com.galmemex.goodmomsprenatal;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Date;

public class MP3PlayerTimer {
	final static protected String TAG = "MP3PlayerTimer";
	
	private Context mCtx = null;
	
	public MP3PlayerTimer(Context ctx){
		mCtx = ctx;
	}
	
	public String setAlarm(int hour, int minute){
		String rtn = "";
		// A fixed code gives the same PendingIntent on every call, so a new timer replaces the one
		// scheduled before it.
		int requestCode = 1;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		long setTime1 = calendar.getTimeInMillis();
		
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Seconds are set to 1 while milliseconds keep their current value.
		calendar.set(Calendar.SECOND, 1);
		
		long setTime2 = calendar.getTimeInMillis();
		
		// A time already passed today moves to tomorrow: at 23:30, asking for 00:15 gives the next
		// day and a diff of 45 minutes.
		if(setTime1 > setTime2){
			calendar.add(Calendar.DATE, 1);
			setTime2 = calendar.getTimeInMillis();
		}
		
		// Integer division drops partial minutes; a gap of 90 min 40 s gives 90, shown as "1시간
		// 30분".
		long diffTime = (setTime2 - setTime1) / 1000 / 60;
		
		if(diffTime < 60){
			rtn = diffTime + "분 후에 Play가 종료됩니다.";
		}else{
			int _h = (int)(diffTime / 60);
			int _m = (int)(diffTime % 60);
			rtn = _h + "시간 " + _m + "분 후에 Play가 종료됩니다.";
		}
		
		setAlarm(requestCode, setTime2);
		
		return rtn;
	}
	
    public void setAlarm(int requestCode, long triggerAtTime) {

    	Intent intent = new Intent(mCtx, AlarmReceiver.class); 
    	
    	//타이머 표시 bean 전달
    	Bundle bun = new Bundle();
    	bun.putBoolean("isTimerStop", true);
    	intent.putExtras(bun);
    	
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 
    		requestCode, intent,
    		PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	AlarmManager alarmManager =(AlarmManager) mCtx.getSystemService(
    			Context.ALARM_SERVICE);
    	
    	// RTC uses wall-clock time and does not wake a sleeping device; the alarm fires when the
    	// device next wakes.
    	alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
    	
	}
    
    public void releaseAlarm(int requestCode) {
    	
    	// This intent carries no extras, but PendingIntent matching ignores extras, so it still
    	// finds the alarm set with isTimerStop.
    	Intent intent = new Intent(mCtx, AlarmReceiver.class); 
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(mCtx, 
    		requestCode, intent,
    		PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager alarmManager =(AlarmManager) mCtx.getSystemService(
    			Context.ALARM_SERVICE);
    	alarmManager.cancel(pendingIntent);
    	
	}
	
	
}
