/*
 * Reports whether the mobile network or the Wi-Fi network is currently connected, each read from
 * the ConnectivityManager.
 */
package com.galmemex.goodmomsprenatal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionInfo {

	// 3G 연결 상태 확인
	static boolean is3G(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// A device without that network type yields null, which counts as not connected.
		return mobile != null && mobile.isConnected();
	}
	
	// WIFI 연결 상태 확인
	static boolean isWiFi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		return wifi != null && wifi.isConnected();
	}
}
