/*
 * Drives a music player screen whose playback state lives in static fields and methods of
 * MP3GlobalVar, which this activity reads and changes from its buttons, seek bar and menu. A
 * background thread wakes every 500 ms and posts mp3Run to the main thread, which copies the
 * position, title, button images and notification from those globals onto the views and loops a
 * marked section when one is set. Horizontal swipes or taps on the screen step through or randomly
 * pick a background image from a shared array. Dialogs cover help, a loading spinner and a
 * sleep-timer picker. Two banner ad containers are switched according to Cauly and Adam ad
 * callbacks. onCreate must inflate the layout and find the views before playListData, which writes
 * to them.
 */
package com.galmemex.goodmomsprenatal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

public class MP3PlayerActivity extends Activity implements Runnable, View.OnClickListener, CaulyAdViewListener
{
   /**
    * Log tag for the Adam ad failure listener.
    */
   protected static final String TAG = "MP3PlayerActivity";

   /* Management */
   protected static final int    MESSAGE_LOADING_START = 1;
   /**
    * Message codes for handleMessage: a START message schedules an END message 200 ms later, and
    * END removes the loading dialog.
    */
   protected static final int    MESSAGE_LOADING_END   = 2;

   /**
    * Dialog ids passed to showDialog and removeDialog and switched on in onCreateDialog.
    */
   protected static final int DIALOG_HELP  = 1;
   protected static final int DIALOG_LOADING  = 2;
   protected static final int DIALOG_TIMER_SET  = 3;

   
   /**
    * Minimum horizontal distance, in the units of MotionEvent.getX, between press and release for
    * a move to step the background to the next or previous image.
    */
   private static int TOUCH_DRAG = 100;
   /**
    * Moves whose distance is above zero and at most this value pick a random background instead of
    * stepping.
    */
   private static int TOUCH_SHORTDRAG = 15;

   /* 모바일 전역변수 선언 */
   private MP3GlobalVar MP3Global = null;

   /* 노티피케이션 알람 */
   private NotificationManager mNM;

   /* 배경그림 */
   private LinearLayout mLayout;
   
   /**
    * X coordinates recorded on ACTION_DOWN and ACTION_UP and compared in onTouchEvent.
    */
   private float startTouch, endTouch;

   /* seekBar 이동 위치 */
   private long mPosOverride = -1;

   /* 재생 버튼 */
   private ImageButton mp3_playBtn;

   /* 정지 버튼 */
   private ImageButton mp3_stopBtn;

   /* 이전 버튼 */
   private ImageButton mp3_previousBtn;

   /* 다음 버튼 */
   private ImageButton mp3_nextBtn;
   
   /* 셔플 버튼 */
   private ImageButton mp3_shuffleBtn; 

   /* 구간 반복설정 버튼 */
   private ImageButton mp3_repeatBtn;
   
   /* 반복 설정 버튼 */
   private ImageButton mp3_setrepeatBtn;

   /* 재생 리스트에서 받아올 음악 정보 */
   private TextView mPlayTitle;

   /* 총 재생 시간 */
   private TextView totalTime;

   /* 현재 재생 시간 */
   private TextView currentTime;

   /* seekBar 컨트롤 */
   private SeekBar mSeekBar;

   /* 재생 thread */
   private Thread mPlayer;
   
   /* 광고 : Adam */
   private AdView adView_Adam = null;
   
   /* 광고 : Cauly */
   private CaulyAdView adView_Cauly = null;
   
   /**
    * Set by any ACTION_MOVE and cleared after a release that had movement, so a release without it
    * counts as a tap.
    */
   private boolean moveTouch;

   /**
    * Receives the loading messages on the main thread and passes them to the private
    * handleMessage.
    */
   private final MyHandler mHandler = new MyHandler(this);

   /**
    * Holds the activity only weakly, so a delayed message still queued does not keep a finished
    * activity reachable; if it has been collected the message is dropped.
    */
   static class MyHandler extends Handler {
      private final WeakReference<MP3PlayerActivity> mActivity;

      public MyHandler(MP3PlayerActivity activity) {
          mActivity = new WeakReference<MP3PlayerActivity>(activity);
      }

      @Override
      public void handleMessage(Message msg) {
          MP3PlayerActivity activity = mActivity.get();
          if (activity != null) {
              activity.handleMessage(msg);
          }
          // The base Handler is still called after the activity handles the message.
          super.handleMessage(msg);
      }
  }

   /* 스레드 보조 클래스 */
   private final Handler h = new Handler();

   /* 스레드 정지 유무 확인 Flag */
   private boolean done = false;

   /** 처음 실행되는 함수 */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
   
      // The base call runs first as the framework requires; everything below depends on the
      // activity being set up.
      super.onCreate(savedInstanceState);
      // The application object is cast to MP3GlobalVar, so the app must be configured with that
      // class as its Application or this throws ClassCastException.
      MP3Global = ((MP3GlobalVar)(this.getApplicationContext()));
      // The layout must be set before any findViewById below, including the ones inside initCauly.
      setContentView(R.layout.mp3player);
      
      // Starts with the Cauly ad container shown; the ad callbacks may later switch to the Adam
      // container.
      initCauly();
      
      /* 노티피케이션 시작 */
      mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

      /* 이전버튼 */
      mp3_previousBtn = (ImageButton) findViewById(R.id.mp3_previous);
      // Every button uses this activity as its listener, and onClick tells them apart by view id.
      mp3_previousBtn.setOnClickListener(this);

      /* 재생 버튼 */
      mp3_playBtn = (ImageButton) findViewById(R.id.mp3_play);
      mp3_playBtn.setOnClickListener(this);

      /* 정지버튼 */
      mp3_stopBtn = (ImageButton) findViewById(R.id.mp3_stop);
      mp3_stopBtn.setOnClickListener(this);

      /* 다음버튼 */
      mp3_nextBtn = (ImageButton) findViewById(R.id.mp3_next);
      mp3_nextBtn.setOnClickListener(this);

      /* 구간반복버튼 */
      mp3_repeatBtn = (ImageButton) findViewById(R.id.mp3_repeat);
      mp3_repeatBtn.setOnClickListener(this);
      
      /* 반복버튼 */
      mp3_setrepeatBtn = (ImageButton) findViewById(R.id.mp3_repeat_button);
      mp3_setrepeatBtn.setOnClickListener(this);
      
      /* 타이머버튼 */
      Button mp3_timer_set = (Button) findViewById(R.id.mp3_timer_set);
      // The timer button is kept only as a local because nothing else touches it after its
      // listener is set.
      mp3_timer_set.setOnClickListener(this);
      
      /* 셔플 버튼 */
      mp3_shuffleBtn = (ImageButton) findViewById(R.id.mp3_shuffle_button); 
      mp3_shuffleBtn.setOnClickListener(this);
      
      /* 음악 제목 */
      mPlayTitle = (TextView) findViewById(R.id.mp3_playtitle);

      /* 총 재생 시간 */
      totalTime = (TextView) findViewById(R.id.mp3_total_time);

      /* 재생 시간 */
      currentTime = (TextView) findViewById(R.id.mp3_current_time);

      /* seekBar컨트롤 객체 */
      mSeekBar = (SeekBar) findViewById(R.id.mp3_seekbar);
      // The bar works in thousandths of the song, so onProgressChanged and mp3Run convert between
      // 0–1000 and milliseconds.
      mSeekBar.setMax(1000);
      // The listener records the dragged position and pauses poll updates while the user holds the
      // bar.
      mSeekBar.setOnSeekBarChangeListener(seekBarListener);
      
      //배경 처리 : 처음 실행시 한번 돌려준다
      mLayout = (LinearLayout)findViewById(R.id.mp3player_bg);
      // Syncing mPrevBack with the current image makes the first random pick in onTouchEvent
      // differ from what is shown now.
      MP3GlobalVar.mPrevBack = MP3GlobalVar.mCurrentBack;
      // mCurrentBack indexes the shared mBackground resource array, so it must stay within
      // 0..mTotalBackNum-1.
      mLayout.setBackgroundResource(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack]);

      // Runs last because it writes the title, time and button views found above.
      playListData();
   }

   /** Dialog Create */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      // Each case assigns result, and unknown ids fall through to the framework.
      Dialog result;
      switch (id)
      {
      // The help dialog cannot be cancelled by back, so its OK button is the only way out.
      case DIALOG_HELP:
         {
            LinearLayout view = (LinearLayout) View.inflate(this,R.layout.dialog_help, null);
            result = new AlertDialog.Builder(this)
                               .setIcon(R.drawable.icon)
                               .setTitle(R.string.dialog_title_help)
                               .setView(view)
                               .setCancelable(false)
                               .setPositiveButton(R.string.dialog_confirm_ok, new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                     // removeDialog rather than dismiss drops the cached dialog,
                                     // so the next showDialog builds a fresh one here.
                                     removeDialog(DIALOG_HELP);
                                  }
                               }).create();
         }
         break;

      // A spinner that cannot be cancelled; it is removed only when MESSAGE_LOADING_END is
      // handled.
      case DIALOG_LOADING:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);
            result = progressDialog;
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getText(R.string.loading));
            progressDialog.setCancelable(false);
         }
         break;
         
      // Both buttons remove this dialog, so it is rebuilt on every open and the picker reflects
      // the latest finishTime.
      case DIALOG_TIMER_SET:
         {
            final LinearLayout tview = (LinearLayout) View.inflate(this,R.layout.dialog_timer_set, null);
            /* 시/분 Picker 설정 및 기본 시간 설정 */
            TimePicker timePicker_to = (TimePicker)tview.findViewById(R.id.timePicker_to);
            timePicker_to.setIs24HourView(true);
            
            // finishTime holds minutes since midnight; for 1350, hh = (1350 - 30) / 60 = 22 and mm
            // = 30, giving 22:30. A stored 0 (00:00) counts as unset and falls to the current
            // time.
            if(MP3GlobalVar.finishTime > 0) {
               int hh = (MP3GlobalVar.finishTime - (MP3GlobalVar.finishTime % 60))/60;
               int mm = (MP3GlobalVar.finishTime % 60);
               timePicker_to.setCurrentHour(hh);
               timePicker_to.setCurrentMinute(mm);
            } else {
               // With no timer set, the picker starts at the present hour and minute.
               Calendar calendar = Calendar.getInstance();
               calendar.setTime(new Date());
               timePicker_to.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
               timePicker_to.setCurrentMinute(calendar.get(Calendar.MINUTE));
            }

            result = new AlertDialog.Builder(this)
                               .setIcon(R.drawable.icon)
                               .setTitle(R.string.dialog_timer_set)
                               .setView(tview)
                               .setPositiveButton(R.string.dialog_confirm_set, new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                     // The dialog is removed before the alarm is set, matching the
                                     // cancel path, so reopening rebuilds it.
                                     removeDialog(DIALOG_TIMER_SET);
                                     
                                     // The picker is found again through the final tview because
                                     // the outer local is not final and so cannot be used inside
                                     // this anonymous class.
                                     TimePicker timePicker_to = (TimePicker)tview.findViewById(R.id.timePicker_to);
                                     int hh = timePicker_to.getCurrentHour();
                                     int mm = timePicker_to.getCurrentMinute();
                                     
                                     // Stored with the same encoding read above: 22:30 becomes
                                     // 22*60+30 = 1350.
                                     MP3GlobalVar.finishTime = hh*60+mm;
                                     
                                     // setAlarm returns the text that is shown to the user as a
                                     // long toast.
                                     MP3PlayerTimer mTimer = new MP3PlayerTimer(getApplicationContext());
                                     String msg = mTimer.setAlarm(hh,mm);
                                     Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                  }
                               })
                               .setNegativeButton(R.string.dialog_confirm_cancel, new DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog, int whichButton) {
                                     removeDialog(DIALOG_TIMER_SET);
                                  }
                               }).create();
         }
         break;
      default:
         // Any id not handled here is left to the base Activity.
         result = super.onCreateDialog(id);
         break;
      }
      return result;
   }

   /** 로딩 다이얼로그 관련 메시지 처리 */
   private void handleMessage(Message msg)
   {
      // Other message codes are ignored.
      switch (msg.what)
      {
      case MESSAGE_LOADING_START:
         // Delaying END by 200 ms keeps the loading dialog up at least that long after START is
         // handled.
         mHandler.sendEmptyMessageDelayed(MESSAGE_LOADING_END, 200);
         break;

      case MESSAGE_LOADING_END:
         removeDialog(DIALOG_LOADING);
         break;
      }
   }
   
   /** <OnTouch> */
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
     // Only down, move and up are handled; every event still goes to the base class at the end.
     switch(event.getAction())
     {
     case MotionEvent.ACTION_DOWN:
        startTouch = event.getX();
        break;

     case MotionEvent.ACTION_MOVE:
        // Any move event marks the gesture as a drag, however small.
        moveTouch=true;
        break;

     // Release decides the change: start 400, end 250 gives 150 >= 100, so next image; start 300,
     // end 310 gives 10 <= 15, so random image; a drag of 16 to 99 leaves the index unchanged but
     // still reapplies it below.
     case MotionEvent.ACTION_UP:
        endTouch = event.getX();
        if(moveTouch){
           if( startTouch - endTouch>=TOUCH_DRAG ){/* 좌로 이동 : next */
              // Stepping past the last image wraps to index 0.
              if(MP3GlobalVar.mCurrentBack< MP3GlobalVar.mTotalBackNum-1) MP3GlobalVar.mCurrentBack++;
              else MP3GlobalVar.mCurrentBack= 0;
           }else if( endTouch - startTouch>= TOUCH_DRAG ){/* 우로 이동 : prev */
              // Stepping before index 0 wraps to the last image.
              if(MP3GlobalVar.mCurrentBack>0) MP3GlobalVar.mCurrentBack--;
              else MP3GlobalVar.mCurrentBack= MP3GlobalVar.mTotalBackNum-1;              
           }else if( ( startTouch - endTouch>0 && startTouch - endTouch<=TOUCH_SHORTDRAG ) || ( endTouch - startTouch >0 && endTouch - startTouch<=TOUCH_SHORTDRAG ) ){
              // Draws again until the pick differs from the image shown before.
              do{
                 MP3GlobalVar.mCurrentBack = MP3GlobalVar.rnd.nextInt(MP3GlobalVar.mTotalBackNum);
              }while(MP3GlobalVar.mPrevBack==MP3GlobalVar.mCurrentBack);
           }
           moveTouch=false;
        }else{
           // A release with no move in between is a tap and also picks a random image different
           // from the previous one.
           do{
             MP3GlobalVar.mCurrentBack = MP3GlobalVar.rnd.nextInt(MP3GlobalVar.mTotalBackNum);
          }while(MP3GlobalVar.mPrevBack==MP3GlobalVar.mCurrentBack);            
        }
        
        // Recording the shown image lets the next random pick avoid it.
        MP3GlobalVar.mPrevBack = MP3GlobalVar.mCurrentBack;        
        mLayout.setBackgroundResource(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack]);
        break;
     }
      return super.onTouchEvent(event);
   }

   /** 재생 리스트에서 받아온 음악 리스트의 첫번째 곡 재생 준비 */
   public void playListData() {
      
      // 재생 중인 곡이 없으면 인텐트로 넘어온 재생 목록을 읽는다.
      if (MP3GlobalVar.mMediaPlayer == null) {
         // Intent extras are read only when no MediaPlayer exists yet; reopening the screen during
         // playback keeps the loaded list and only refreshes the views.
         Bundle bun = this.getIntent().getExtras();

         if (bun != null) {
            // Three lists taken from the extras, expected to line up by position: index, title and
            // file path of each song.
            MP3GlobalVar.selectMp3Idx = bun.getStringArrayList("mp3PlayIdx");
            MP3GlobalVar.selectMp3Title = bun.getStringArrayList("mp3PlayName");
            MP3GlobalVar.selectMp3Playpath = bun.getStringArrayList("mp3PlayPath");
            MP3GlobalVar.selectMp3PlayKind = bun.getInt("mp3PlayKind");

            // With 5 songs playListNum is 5 and mBasePlayListNum is 4, the last position the next
            // button may step past only under repeat-all.
            MP3GlobalVar.playListNum = MP3GlobalVar.selectMp3Playpath.size();
            MP3GlobalVar.mBasePlayListNum = MP3GlobalVar.playListNum-1;
            
            // mPlayCount indexes into playOrder, not into the song lists directly. It starts as the
            // identity order 0..n-1.
            MP3GlobalVar.playOrder = new int[MP3GlobalVar.selectMp3Playpath.size()];

            /* 전체 곡리스트 첫재곡(리스트중 첫재곡) 임시 재생성 */
            for (int i = 0; i < MP3GlobalVar.playListNum; i++) {
                MP3GlobalVar.playOrder[i] = i;
            }
            
            if (MP3GlobalVar.selectMp3Playpath != null) {   
               // Only when Common.isActivate(this) returns false are the modes reset, the first
               // song started and the service launched.
               if( !Common.isActivate(this) ) {
                  // -1 means no section repeat; repeat and shuffle are also reset to off for the
                  // new list.
                  MP3GlobalVar.mSelectRepeatSetting = -1;
                  MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_OFF;
                  MP3GlobalVar.shuffleState = MP3GlobalVar.SHUFFLE_OFF;
                  
                  // With the identity order, mPlayCount 0 maps through playOrder[0] = 0 to the
                  // first path in the list.
                  MP3GlobalVar.mPlayCount = 0;
                  MP3GlobalVar.path = MP3GlobalVar.selectMp3Playpath.get(MP3GlobalVar.playOrder[MP3GlobalVar.mPlayCount]).toString();
   
                  // The song is prepared and titled before playSongStart, which starts it and the
                  // polling thread.
                  setPlaySong(MP3GlobalVar.path);
                  playSongStart();
                  // The service is started only after playback has begun.
                  this.startService(new Intent(this,MP3PlayerService.class));
               }            
            } else MP3GlobalVar.mPlayCount = -1;
         } else MP3GlobalVar.mPlayCount = -1;
      } else {
         // A player already exists, so the views are rebuilt from the shared state instead of
         // starting anything.
         mPlayTitle.setText(MP3GlobalVar.mCurrentTitle);
         
         // The pause flag is checked first; a player that is neither paused nor playing leaves the
         // button image as the layout set it.
         if (MP3GlobalVar.mIsPause) {
              mp3_playBtn.setImageResource(R.drawable.player_button_play);
         } else if (MP3GlobalVar.mMediaPlayer.isPlaying()) {
              mp3_playBtn.setImageResource(R.drawable.player_button_pause);
        }
         totalTime.setText(changeToMinutes(MP3GlobalVar.mDuration));
         // The current time shows 00:00 until the next poll tick fills it in.
         currentTime.setText(changeToMinutes(0));
         
         if(MP3GlobalVar.shuffleState==MP3GlobalVar.SHUFFLE_ON) mp3_shuffleBtn.setImageResource(R.drawable.player_icon_shuffle_on); else mp3_shuffleBtn.setImageResource(R.drawable.player_icon_shuffle_off);
         // Section state 0 has only a start point and locks prev/next; state 1 has both points and
         // locks the seek bar; -1 unlocks everything.
         if(MP3GlobalVar.mSelectRepeatSetting==0) { // 1-2구간 1: 시작포인트 2: 끝포인트           
            mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_1);
            mp3_previousBtn.setEnabled(false);
            mp3_nextBtn.setEnabled(false);
         }else if(MP3GlobalVar.mSelectRepeatSetting==1) {
           mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_2);
           mSeekBar.setEnabled(false);
         }else if(MP3GlobalVar.mSelectRepeatSetting==-1) {
           // 기본적으로 구간 반복 해제로 설정 
           mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_0);
           mSeekBar.setEnabled(true);
           mp3_previousBtn.setEnabled(true);
           mp3_nextBtn.setEnabled(true);
         }         
         // The repeat icon mirrors repeatState; any other value leaves the icon as the layout set
         // it.
         if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_ONE) mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_one); // 곡반복         
         else if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_ALL) mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_all); // 전체반복
         else if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_OFF) mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_off); // 반복끔
      }
   }

   /**
    * 현재 재생할 준비를 하는 곳 (글로벌 변수)
    */
   public void setPlaySong(String filePath)
   {
      // The global call loads the song and sets mCurrentTitle, which is then shown.
      MP3GlobalVar.setPlaySong(filePath);
      mPlayTitle.setText(MP3GlobalVar.mCurrentTitle);
   }

   public void playSongStart(){
      // Playback itself is started by the shared state; this method only updates the screen and
      // the poll thread.
      MP3GlobalVar.playSongStart();
      // A song that could not be prepared stays stopped, and the poll shows the play button.
      if (!MP3GlobalVar.mIsPrepared)
         return;

      // The button shows pause because a song is now playing.
      mp3_playBtn.setImageResource(R.drawable.player_button_pause);
      
      // mDuration is read after the global start so it belongs to the new song.
      totalTime.setText(changeToMinutes(MP3GlobalVar.mDuration));
      currentTime.setText(changeToMinutes(0));
      
      // A new polling thread is started on every call. done is reset to false only when an earlier
      // thread object exists. Replacing mPlayer ends that earlier thread at its next check.
      if (mPlayer != null) {
         mPlayer = null;
         done = false;
      }
      
      /* Thread 시작 */
      mPlayer = new Thread(this);
      mPlayer.start();
   }
   
   /**
    * After the global step, the background is reapplied from mCurrentBack so the screen matches
    * the shared index.
    */
   public void nextSong()
   {
      MP3GlobalVar.nextSong();
      mLayout.setBackgroundResource(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack]);
   }

   /**
    * Mirrors nextSong, stepping back instead.
    */
   public void prevSong()
   {
      MP3GlobalVar.prevSong();
      mLayout.setBackgroundResource(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack]);
   }
   
   public void stopSong()
   {      
      // PLAYER_STATE_PLAY is the state set on resume, so the button flips back to play. Any
      // section repeat is cleared before the global stop, and done ends the polling thread.
      if (MP3GlobalVar.mPlayerState == MP3GlobalVar.PLAYER_STATE_PLAY ) mp3_playBtn.setImageResource(R.drawable.player_button_play);
      
      // 정지 버튼을 누르고 구간 반복이 설정 되어있는 경후 
      if(MP3GlobalVar.mSelectRepeatSetting > -1) {
         MP3GlobalVar.mSelectRepeatSetting = -1;
         mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_0);
         mSeekBar.setEnabled(true);
         mp3_previousBtn.setEnabled(true);
         mp3_nextBtn.setEnabled(true);
      }
        
      // The section-repeat reset above runs before the global stop; done is set after it.
      MP3GlobalVar.stopSong();
      
      done = true;
   }
   
   /**
    * Does nothing without a player; the icon changes before the global pause call.
    */
   public void pauseSong() {
      if (MP3GlobalVar.mMediaPlayer != null) {
         mp3_playBtn.setImageResource(R.drawable.player_button_play);
         MP3GlobalVar.pauseSong();      
      }         
   }

   /** Activity를 구성하는 컴포넌트들이 클릭되었을때 호출 */
   @Override
   public void onClick(View v)
   {
      // Ids not listed here are ignored.
      switch (v.getId())
      {
         case R.id.mp3_previous:
            // Previous works at index 0 only with repeat-all. Otherwise the first
            // song is a hard stop.
            if (MP3GlobalVar.mPlayCount > 0)
               prevSong();
            else { 
               if(MP3GlobalVar.repeatState == MP3GlobalVar.REPEAT_ALL) 
                  prevSong();
            }
            break;
         // Three cases: paused resumes, playing pauses, and a player that is neither (stopped or
         // finished) reloads the current path and starts it again.
         case R.id.mp3_play:
            if(MP3GlobalVar.mMediaPlayer!=null) {
               if (MP3GlobalVar.mIsPause) {
                  mp3_playBtn.setImageResource(R.drawable.player_button_pause);
                  // PLAYER_STATE_PLAY is what the section-repeat button requires before it will
                  // arm.
                  MP3GlobalVar.mPlayerState = MP3GlobalVar.PLAYER_STATE_PLAY;
                  MP3GlobalVar.mIsPause = false;
                  // Playback resumes from where pause left it; no new polling thread is started
                  // here.
                  MP3GlobalVar.mMediaPlayer.start();
               } else if (MP3GlobalVar.mMediaPlayer.isPlaying() ) {
                  if (MP3GlobalVar.mMediaPlayer != null) {
                     MP3GlobalVar.mIsPause = true;
                     MP3GlobalVar.mMediaPlayer.pause();
                     mp3_playBtn.setImageResource(R.drawable.player_button_play);                     
                     // PAUSE state blocks the section-repeat button until play resumes.
                     MP3GlobalVar.mPlayerState = MP3GlobalVar.PLAYER_STATE_PAUSE;
                  }
               } else {
                  // The stop button set isStopPress; starting again clears it.
                  if(MP3GlobalVar.isStopPress) {
                     MP3GlobalVar.isStopPress = !MP3GlobalVar.isStopPress;
                  }
                  
                  // Reloads the remembered path before starting, since a stopped player must be
                  // prepared again.
                  setPlaySong(MP3GlobalVar.path);
                  playSongStart();
               }               
            } 
            break;
         case R.id.mp3_stop:
            // isStopPress is set before stopSong so the shared state can see the stop came from
            // the user.
            MP3GlobalVar.isStopPress = true;
            stopSong();
            break;
         case R.id.mp3_next:
            // With 5 songs (bound 4), positions 0 to 3 always advance; at 4 the press works only
            // under repeat-all.
            if ( MP3GlobalVar.mPlayCount < MP3GlobalVar.mBasePlayListNum )
               nextSong();
            else {
               if(MP3GlobalVar.repeatState == MP3GlobalVar.REPEAT_ALL) 
                  nextSong();
            }
            break;            
         case R.id.mp3_repeat:
            // Section repeat is only armed while mPlayerState is PLAYER_STATE_PLAY, the value set on
            // resume. Each press advances -1 → 0 → 1 → 2, and 2 is folded back to -1. State 0
            // records the start point and locks prev/next. State 1 records the end point and locks
            // the seek bar. repeatState is set alongside (REPEAT_ONE, REPEAT_ALL, then REPEAT_OFF).
            if(MP3GlobalVar.mPlayerState==MP3GlobalVar.PLAYER_STATE_PLAY) {
               MP3GlobalVar.mSelectRepeatSetting++;
               if(MP3GlobalVar.mSelectRepeatSetting==0) {
                  // Both points are read from the live player in milliseconds; mp3Run uses them to
                  // loop the section.
                  MP3GlobalVar.mStartTime = MP3GlobalVar.mMediaPlayer.getCurrentPosition();
                  mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_1);
                  mp3_previousBtn.setEnabled(false);
                  mp3_nextBtn.setEnabled(false);
                  MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_ONE;
               } else if(MP3GlobalVar.mSelectRepeatSetting==1) {
                  MP3GlobalVar.mEndTime = MP3GlobalVar.mMediaPlayer.getCurrentPosition();
                  mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_2);
                  mSeekBar.setEnabled(false);
                  MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_ALL;
               } else if(MP3GlobalVar.mSelectRepeatSetting==2) {
                  // Value 2 is never kept; it is folded straight back to -1 so the cycle restarts.
                  MP3GlobalVar.mSelectRepeatSetting = -1;
                  mp3_repeatBtn.setImageResource(R.drawable.player_button_part_repeat_0);
                  mSeekBar.setEnabled(true);
                  mp3_previousBtn.setEnabled(true);
                  mp3_nextBtn.setEnabled(true);
                  MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_OFF;
               }               
            }
            break;
         case R.id.mp3_repeat_button:
            // The repeat mode cycles off → one song → all songs → off.
            if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_OFF) {
              MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_ONE;
              mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_one); // 곡반복
            } else if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_ONE) {
              MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_ALL;
              mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_all); // 전체반복
            } else if(MP3GlobalVar.repeatState==MP3GlobalVar.REPEAT_ALL) {
              MP3GlobalVar.repeatState = MP3GlobalVar.REPEAT_OFF;
              mp3_setrepeatBtn.setImageResource(R.drawable.player_icon_repeat_off); // 반복끔
            }
            break;
         case R.id.mp3_timer_set:
            // The dialog is built in onCreateDialog and removed again by its buttons.
            showDialog(DIALOG_TIMER_SET);
            break;            

         // Shuffle() reads shuffleState before it is flipped here, so it must be called first.
         // Turning on moves the current song to playOrder[0], which is why mPlayCount becomes 0;
         // turning off restores the identity order and sets mPlayCount itself.
         case R.id.mp3_shuffle_button: // 셔플 설정 버튼
            if(MP3GlobalVar.shuffleState==MP3GlobalVar.SHUFFLE_OFF) {
               Shuffle();
               MP3GlobalVar.mPlayCount = 0;
               MP3GlobalVar.shuffleState = MP3GlobalVar.SHUFFLE_ON;
               mp3_shuffleBtn.setImageResource(R.drawable.player_icon_shuffle_on);
            } else {
              Shuffle();
              MP3GlobalVar.shuffleState = MP3GlobalVar.SHUFFLE_OFF;
              mp3_shuffleBtn.setImageResource(R.drawable.player_icon_shuffle_off);
            } break;
      }
   }

   /*******************************************************************************************************************/

   /** 음악이 실행되는 시간을 설정하기 위한 Listener */
   private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

      // 사용자가 스크롤바를 조작후 놓았을 경우
      public void onStopTrackingTouch(SeekBar seekBar) {
         // Releasing the bar lets mp3Run update it again, then jumps to the last position computed
         // by onProgressChanged.
         MP3GlobalVar.mClickBar = false;

         if (MP3GlobalVar.mMediaPlayer != null) {
            // mPosOverride is already in milliseconds and is cast to the int that seekTo takes.
            MP3GlobalVar.mMediaPlayer.seekTo((int) mPosOverride);
         }
      }

      // 사용자가 스크롤바를 조작하기 시작할때
      public void onStartTrackingTouch(SeekBar seekBar) {
         // While this is true, mp3Run skips its updates so the bar does not jump under the user's
         // finger.
         MP3GlobalVar.mClickBar = true;
      }

      // 사용자가 스크롤바를 조절중일때
      public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromTouch) {
         // Progress to milliseconds: duration 240000 at progress 250 gives 60000. It also runs on
         // every setProgress from mp3Run, so the value tracks playback between drags. The long
         // cast keeps duration * 1000 from overflowing int for songs over about 35 minutes.
         mPosOverride = (long) MP3GlobalVar.mDuration * progress / 1000;
      }
   };

   /*******************************************************************************************************************/

   /**
    * 재생 상태를 주기적으로 화면에 반영하기 위한 Thread
    */
   public void run()
   {
      // This runs on a background thread and only sleeps. The UI work is posted through h, which
      // was created on the main thread, because views may only be touched there. The loop ends
      // once done is true or a newer polling thread has replaced this one.
      while (!done && mPlayer == Thread.currentThread())
      {
         try
         {
            // The poll rate is half a second, which is also how late the section loop can catch
            // the end point.
            Thread.sleep(500);
         }
         catch (Exception e)
         {
            // An interrupted sleep is only logged, and the loop goes on to post and check again.
            e.printStackTrace();
         }
         // mp3Run runs later on the main thread, so it may run after done has been set by this
         // loop's caller.
         h.post(mp3Run);
      }
   }

   /**
    * Runs on the main thread for each poll tick and is the only place that copies playback
    * progress onto the views.
    */
   private final Runnable mp3Run = new Runnable() {
      public void run() {
         // Nothing is updated while the user drags the seek bar.
         if (!MP3GlobalVar.mClickBar) {
            if (MP3GlobalVar.mMediaPlayer != null) {
               int _position;

               // Once done is set, the bar and clock are zeroed instead of reading the player.
               if (!done) {
                  _position = MP3GlobalVar.mMediaPlayer.getCurrentPosition();
                  if (_position <= MP3GlobalVar.mDuration) {
                     // This maps milliseconds back onto the 0–1000 bar. For example, 60000 * 1000
                     // / 240000 = 250, in long so that long songs do not overflow. A song that was
                     // never prepared has no duration and keeps the bar at 0. A position past
                     // mDuration instead resets the bar and sets done, which ends the polling loop.
                     mSeekBar.setProgress(MP3GlobalVar.mDuration > 0
                           ? (int) ((long) _position * 1000 / MP3GlobalVar.mDuration) : 0);
                     currentTime.setText(changeToMinutes(_position));
                  } else {
                     // Setting done here makes the poll loop stop at its next check.
                     mSeekBar.setProgress(0);
                     currentTime.setText(changeToMinutes(0));
                     done = true;
                  }
               } else {
                  mSeekBar.setProgress(0);
                  currentTime.setText(changeToMinutes(0));
               }

               // A changed song index means a new song has started, so the title, total time and
               // notification are refreshed once, and mPrevIdx is advanced so this runs once per
               // change.
               if (!MP3GlobalVar.mPrevIdx .equals(MP3GlobalVar.mCurrentIdx) ) {
                  MP3GlobalVar.mPrevIdx = MP3GlobalVar.mCurrentIdx;
                  mPlayTitle.setText(MP3GlobalVar.mCurrentTitle);
                  
                  totalTime.setText(changeToMinutes(MP3GlobalVar.mDuration));
                  // Notification id 0, the same id hideNotification(0) cancels from the exit menu.
                  showNotification(0);                  
               }
               
               // A start flag set in the shared state is consumed once: cleared, then the pause
               // icon and background are applied.
               if (MP3GlobalVar.mIsStartFlag) {
                  MP3GlobalVar.mIsStartFlag = false;
                  mp3_playBtn.setImageResource(R.drawable.player_button_pause);
                  mLayout.setBackgroundResource(MP3GlobalVar.mBackground[MP3GlobalVar.mCurrentBack]);
               }

               // A stop flag set in the shared state is consumed the same way, showing the play
               // icon.
               if (MP3GlobalVar.mIsStopFlag) {
                  MP3GlobalVar.mIsStopFlag = false;
                  mp3_playBtn.setImageResource(R.drawable.player_button_play);
               }

               // Section loop: with start 30000 and end 45000, a tick that reads 45000 or more
               // jumps back to 30000.
               if(MP3GlobalVar.mSelectRepeatSetting==1 && MP3GlobalVar.mMediaPlayer.isPlaying()) {
                  if(MP3GlobalVar.mMediaPlayer.getCurrentPosition()>=MP3GlobalVar.mEndTime) {
                     MP3GlobalVar.mMediaPlayer.seekTo((int) MP3GlobalVar.mStartTime);
                  }
               }
            }           
         }
      }
   };

   /** millisecond 단위의 입력값을 분:초 형식으로 변경 */
   private String changeToMinutes(int mseconds)
   {
      // 125000 ms gives min 2 and sec (125000 - 120000) / 1000 = 5, returned as "02:05"; values
      // under ten get a leading zero.
      int min = mseconds / 60000;
      int sec = (mseconds - 60000 * min) / 1000;

      String minStr = min < 10 ? "0" + min : "" + min;
      String secStr = sec < 10 ? "0" + sec : "" + sec;

      return minStr + ":" + secStr;
   }

   /** BACK키 처리 */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean result = true;

      switch (keyCode)
      {
         // Back while music plays sends the task to the background so the activity and playback
         // survive; otherwise the default back handling runs.
         case KeyEvent.KEYCODE_BACK:
            if (MP3GlobalVar.mMediaPlayer != null && MP3GlobalVar.mMediaPlayer.isPlaying() ) {
               moveTaskToBack(true);
            } else {
               result = super.onKeyDown(keyCode, event);
            }            
            break;
         default:
            result = super.onKeyDown(keyCode, event);
            break;
      }
      return result;
   }
   
   @Override
   protected void onRestart() {
      super.onRestart();
   }

   @Override
   protected void onPause() {
      // Ends the polling thread while the screen is not in front.
      done = true;      
      super.onPause();
   }

   @Override
   protected void onResume() {      
      // onPause left done true, so it is reset here when a thread was started before; the new
      // thread replaces mPlayer, and any older thread exits at its next check.
      if (mPlayer != null) {
         mPlayer = null;
         done = false;
      }
      /* Thread 시작 */
      mPlayer = new Thread(this);
      mPlayer.start();
      super.onResume();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      // The Adam view is released only if it was ever set up by initAdam.
      if (adView_Adam != null) {
         adView_Adam.destroy();
         adView_Adam = null;
      }

      // Stops the polling thread with the activity.
      done = true;
      super.onDestroy();
   }
   

   /**
    * 셔플 버튼 눌렀을시 셔플 선택 또는 재생순서로 선택 버튼이 눌려졌을때 
    */
   protected void Shuffle() { // 셔플 함수
      // mPlayCount is -1 when no list was loaded, so it is raised to 0 before being used as an
      // index.
      if(MP3GlobalVar.mPlayCount<0) MP3GlobalVar.mPlayCount = 0;
      
      // The branch follows the state before the caller flips it: off means build a shuffled order.
      if(MP3GlobalVar.shuffleState == MP3GlobalVar.SHUFFLE_OFF) {
         int[] random = new int[MP3GlobalVar.playListNum];
         // The song playing now is remembered so it can stay current in the new order.
         int currentSong = MP3GlobalVar.playOrder[MP3GlobalVar.mPlayCount];

         /* 전체 곡리스트 셔플 생성 */
         for (int i = 0; i < MP3GlobalVar.playListNum; i++) {
            // This builds a random permutation by rejection. When the new draw repeats an earlier
            // slot, i-- makes the outer loop redraw the same slot. playOrder[i] is overwritten on
            // each retry, so only accepted values remain.
            random[i] = MP3GlobalVar.rnd.nextInt(MP3GlobalVar.playListNum);
            MP3GlobalVar.playOrder[i] = random[i];

            for (int j = 0; j < i; j++) {
               if (random[i] == random[j]) {
                  i--;
                  break;
               }
            }
         }

         // Moves the current song to slot 0: [3,0,2,1] with current song 2 becomes [2,0,3,1],
         // matching the caller's mPlayCount = 0.
         for (int i = 0; i < MP3GlobalVar.playListNum; i++) {
            if (currentSong == MP3GlobalVar.playOrder[i]) {
               int temp = MP3GlobalVar.playOrder[0];
               MP3GlobalVar.playOrder[0] = MP3GlobalVar.playOrder[i];
               MP3GlobalVar.playOrder[i] = temp;
            }
         }
      } else {
         // Turning shuffle off restores the identity order, and mPlayCount becomes the current
         // song's own index, e.g. song 3 gives mPlayCount 3.
         int currentSong = MP3GlobalVar.playOrder[MP3GlobalVar.mPlayCount];
         for (int i = 0; i < MP3GlobalVar.playListNum; i++) {
            MP3GlobalVar.playOrder[i] = i;
         }
         
         for (int i = 0; i < MP3GlobalVar.playListNum; i++) {
            if (currentSong == MP3GlobalVar.playOrder[i]) {
               MP3GlobalVar.mPlayCount = i;
            }
         }
      }
   }

   /************************************************************** Option Menu */

   /** 
    * 메뉴 항목 선택 처리
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Items are added with titles only and no ids, so onOptionsItemSelected matches them by
      // title text.
      super.onCreateOptionsMenu(menu);

      menu.add(R.string.option_menu_help);
      menu.add(R.string.option_menu_list);
      menu.add(R.string.option_menu_exit);
      return true;
   }   
   /** 
    * 메뉴 항목 선택시 처리
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      // Compares the title against each string resource to tell the three items apart.
      if (item.getTitle().toString().equals(getResources().getText(R.string.option_menu_help))) {
         showDialog(DIALOG_HELP);
      } else if (item.getTitle().toString().equals(getResources().getText(R.string.option_menu_list))) {   
         // The list item just closes this activity.
         finish();
      } else if (item.getTitle().toString().equals(getResources().getText(R.string.option_menu_exit))) {   
         // Exit stops the service when Common.isActivate(this) is true, removes the notification,
         // sends the task back and kills its own process, which ends playback too.
         if( Common.isActivate(this) ) stopService(new Intent(this,MP3PlayerService.class));
         
         hideNotification(0);
         moveTaskToBack(true);
         android.os.Process.killProcess(android.os.Process.myPid());
      }
      return true;
   }
   
   
   /**
    * The notification id is the kind argument; it reopens this activity when tapped and cannot be
    * cleared by the user. The return value is always 1.
    */
   public int showNotification(int kind) {
      int ret = 1;

      Intent intent = new Intent(getApplicationContext(), MP3PlayerActivity.class);
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls.
      PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      int notiIcon = R.drawable.mp3play;
      CharSequence text = MP3GlobalVar.mCurrentTitle;
      Notification notification = new Notification(notiIcon, text, System.currentTimeMillis());
      notification.setLatestEventInfo(this, text, getText(R.string.app_name), contentIntent);
      // FLAG_NO_CLEAR keeps the notification when the user clears notifications; only
      // hideNotification removes it.
      notification.flags |= Notification.FLAG_NO_CLEAR;

      mNM.notify(kind, notification);

      return ret;
   }
   /**
    * Does nothing when the notification manager was never obtained.
    */
   public void hideNotification(int iconKind) {
      if(mNM != null) mNM.cancel(iconKind);
   }
   
   /**
    * cauly 광고를 보여준다 
    */
   private void initCauly() {
      // Shows the second ad container and hides the first; initAdam does the reverse.
      LinearLayout lAd01 = (LinearLayout)findViewById(R.id.layout_ad01);
      LinearLayout lAd02 = (LinearLayout)findViewById(R.id.layout_ad02);
      lAd01.setVisibility(View.GONE);
      lAd02.setVisibility(View.VISIBLE);
      
      // The listener is attached only once, so later calls, such as after an Adam failure, only
      // switch visibility.
      if(adView_Cauly == null) {
         adView_Cauly = (CaulyAdView)findViewById(R.id.xmladview);
         adView_Cauly.setAdViewListener(this);      
      }      
   }

   /**
    * cauly 광고 event
    */
   @Override
   public void onCloseLandingScreen(CaulyAdView arg0) {
   }

   /**
    * cauly 광고빈응 실패시 동작 처리 
    */
   @Override
   public void onFailedToReceiveAd(CaulyAdView arg0, int code, String msg) {
      // The first Cauly failure sets up the Adam view; later failures just show its container
      // again.
      if(adView_Adam == null) {
         initAdam();
      }else {
         LinearLayout lAd01 = (LinearLayout)findViewById(R.id.layout_ad01);
         LinearLayout lAd02 = (LinearLayout)findViewById(R.id.layout_ad02);
         lAd01.setVisibility(View.VISIBLE);
         lAd02.setVisibility(View.GONE);
      }      
   }

   /**
    * cauly 광고빈응 성공시 동작 처리 
    */
   @Override
   public void onReceiveAd(CaulyAdView arg0, boolean isChargable) {
      LinearLayout lAd01 = (LinearLayout)findViewById(R.id.layout_ad01);
      LinearLayout lAd02 = (LinearLayout)findViewById(R.id.layout_ad02);
      // A non-chargeable ad is handled like a failure, but only while the first container is
      // hidden; a chargeable one brings the second container back if hidden.
      if(!isChargable) {
         if(lAd01.getVisibility()==View.GONE) {
            if(adView_Adam == null) {
               initAdam();
            }else {
               lAd01.setVisibility(View.VISIBLE);
               lAd02.setVisibility(View.GONE);
            } 
            
         }         
      } else {
         if(lAd02.getVisibility()==View.GONE){
            lAd01.setVisibility(View.GONE);
            lAd02.setVisibility(View.VISIBLE);
         }         
      }
   }
 
   /**
    * cauly 광고 event
    */
   @Override
   public void onShowLandingScreen(CaulyAdView arg0) {
   }
   
   /**
    * Adam 광고 동작 처리 
    */
   private void initAdam() {
      LinearLayout lAd01 = (LinearLayout)findViewById(R.id.layout_ad01);
      LinearLayout lAd02 = (LinearLayout)findViewById(R.id.layout_ad02);
      lAd01.setVisibility(View.VISIBLE);
      lAd02.setVisibility(View.GONE);

     // The view is found in the layout set in onCreate, so this must run after setContentView.
     adView_Adam = (AdView) findViewById(R.id.adview);
        
     adView_Adam.setOnAdClickedListener(new AdView.OnAdClickedListener() {

         @Override
         public void OnAdClicked() {

         }           
     });
     adView_Adam.setOnAdFailedListener(new AdView.OnAdFailedListener() {

         @Override
         public void OnAdFailed(AdError error, String msg) {
           // Failures whose message mentions screen sleep are only logged; any other failure falls
           // back to the Cauly container.
           if (msg != null && msg.toLowerCase().contains("screen sleep")) {
               Log.w(TAG, "OnAdFailed ### 1 : " + msg);
           } else {
              Log.w(TAG, "OnAdFailed ### 2 : " + msg);
              initCauly();
           }
         }
     });
     adView_Adam.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {

         @Override
         public void OnAdLoaded() {

         }
     });
     adView_Adam.setOnAdWillLoadListener(new AdView.OnAdWillLoadListener() {

         @Override
         public void OnAdWillLoad(String url) {

         }
     });
     adView_Adam.setOnAdClosedListener(new AdView.OnAdClosedListener() {

         @Override
         public void OnAdClosed() {

         }
     });
     // The view is shown here as well as through its container above.
     adView_Adam.setAnimationType(AdView.AnimationType.FLIP_HORIZONTAL);
     adView_Adam.setVisibility(View.VISIBLE);
   }

}
