/*
 * Stand-in for the Adam ad SDK's banner view, compiled with the app as the SDK's jar would be.
 * No ad network is reachable here, so once a failure listener is set the view reports one
 * failure to it on the main thread, and the screen's fallback code runs. The other listeners are
 * kept but never called, as no ad ever loads.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {
	public interface OnAdClickedListener {
		void OnAdClicked();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String message);
	}

	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdWillLoadListener {
		void OnAdWillLoad(String url);
	}

	public interface OnAdClosedListener {
		void OnAdClosed();
	}

	public enum AnimationType {
		FLIP_HORIZONTAL
	}

	private boolean mDestroyed = false;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnAdClickedListener(OnAdClickedListener listener) {
	}

	public void setOnAdFailedListener(final OnAdFailedListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!mDestroyed)
					listener.OnAdFailed(AdError.NO_NETWORK, "no ad network");
			}
		});
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void setAnimationType(AnimationType type) {
	}

	public void destroy() {
		mDestroyed = true;
	}
}
