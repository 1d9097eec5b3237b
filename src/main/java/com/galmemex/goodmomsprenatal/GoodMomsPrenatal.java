/*
 * Splash activity that shows a loading animation and then opens MP3ListActivity. One Handler
 * starts the animation at 500 ms. At 2600 ms it either opens the list at once or first shows a
 * network notice dialog. The notice is skipped once its checkbox has been ticked, a choice stored
 * in the preferences file named after the package. The activity finishes after launching the list,
 * and onDestroy drops pending posts so a closed splash never launches it.
 */
package com.galmemex.goodmomsprenatal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class GoodMomsPrenatal extends Activity {

	private AnimationDrawable mAnimation;
	private Handler mHandler;
	
	private Runnable mRunnableAnim = new Runnable() {
		@Override
		public void run() {
			startAnimation(mAnimation);
		}
	};
	
	private Runnable mRunnableMain = new Runnable() {
		@Override
		public void run() {
			// isNotView is true once the user has opted out, so the dialog shows only while that
			// flag is false.
			if (!isNotView()) {				
				showDialog(DIALOG_NETWORK_INFO);
			} else {
				mainActivityCall();
			}
		}
	};
	
	protected static final int DIALOG_NETWORK_INFO = 1;
	protected static final long START_DELAY = 500;
	protected static final long MAIN_DELAY = 2600;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		
		ImageView imgView = (ImageView) findViewById(R.id.loading_anim);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.anim.loading_animation);
		mAnimation = (AnimationDrawable) imgView.getBackground();
		mHandler = new Handler();
		// Both delays count from onCreate, so the main step runs 2100 ms after the animation
		// starts.
		mHandler.postDelayed(mRunnableAnim, START_DELAY);
		mHandler.postDelayed(mRunnableMain, MAIN_DELAY);
	}
	
	@Override
	protected void onDestroy() {
		// Passing null removes every pending runnable and message, so neither the animation nor
		// the list launch fires after destruction.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
		mAnimation = null;
		mRunnableAnim = null;
		mRunnableMain = null;
		super.onDestroy();
	}

	protected void startAnimation(AnimationDrawable animation) {
		if (animation != null && !animation.isRunning()) {
			animation.run();
		}
	}
	
	private void mainActivityCall() {
		Intent i = new Intent(GoodMomsPrenatal.this, MP3ListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
		
		// Finishing here means Back from the list does not return to the splash.
		GoodMomsPrenatal.this.finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		switch (id) {
		case DIALOG_NETWORK_INFO:
			LinearLayout view = (LinearLayout) LinearLayout.inflate(this, R.layout.dialog_network, null);
			final CheckBox notview = (CheckBox) view.findViewById(R.id.network_notview);
			
			ret = new AlertDialog.Builder(this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.dialog_title_warn)
				.setView(view)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_confirm_ok, new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {				
						// The dialog is removed, not just dismissed, so any later request would
						// rebuild it with a fresh checkbox.
						GoodMomsPrenatal.this.removeDialog(DIALOG_NETWORK_INFO);
						// The opt-out is saved only when the box is ticked. Unticked, the notice
						// shows again on the next launch.
						if ( notview.isChecked() ) {
							setNotView();
						}
						mainActivityCall();
					}
				}).create();
			break;
		default:
			ret = super.onCreateDialog(id);
			break;
		}
		
		return ret;
	}
	
	private boolean isNotView() {
		String src = this.getPackageName() + "_preferences";
		SharedPreferences pref = this.getSharedPreferences(src, MODE_PRIVATE);
		// Defaults to false, so the first launch shows the notice.
		return pref.getBoolean(Common.PREFERENCE_KEY_NETWORK_INFO, false);
	}
	
	private void setNotView() {
		String src = this.getPackageName() + "_preferences";
		SharedPreferences pref = this.getSharedPreferences(src, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean(Common.PREFERENCE_KEY_NETWORK_INFO, true);
		// commit writes synchronously, so the flag is stored before the list opens.
		editor.commit();
	}
}
