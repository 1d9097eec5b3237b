/*
 * Stand-in for the Cauly ad SDK's banner view, compiled with the app as the SDK's jar would be.
 * No ad network is reachable here, so once a listener is set the view reports one failure to it
 * on the main thread, and the screen's fallback code runs.
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class CaulyAdView extends View {
	static final int NO_NETWORK = -100;

	public CaulyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdViewListener(final CaulyAdViewListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onFailedToReceiveAd(CaulyAdView.this, NO_NETWORK, "no ad network");
			}
		});
	}
}
