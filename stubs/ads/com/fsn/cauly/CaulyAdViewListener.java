/*
 * Stand-in for the Cauly ad SDK's banner listener, compiled with the app as the SDK's jar would
 * be. It declares only the callbacks the app implements.
 */
package com.fsn.cauly;

public interface CaulyAdViewListener {
	void onReceiveAd(CaulyAdView adView, boolean isChargeableAd);

	void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMessage);

	void onShowLandingScreen(CaulyAdView adView);

	void onCloseLandingScreen(CaulyAdView adView);
}
