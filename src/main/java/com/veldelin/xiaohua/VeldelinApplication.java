/*
 * Tracks the network state in static fields used by the rest of the app. onCreate reads the
 * current state, registers NetworkReceiver for connectivity broadcasts, and then initializes
 * AppContext. updateNetworkState sets networkConnected, isWifi and the type name. applyProxy sets
 * an HTTP proxy on port 80 for non-Wi-Fi connections when proxyHost is set, and throws if the
 * monitor is not registered.
 */
package com.veldelin.xiaohua;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class VeldelinApplication extends Application {
	/** Whether the active network is connected. Only updateNetworkState sets it. */
	private static Boolean networkConnected = false;
	protected String networkTypeName;
	protected static boolean isWifi;
	protected static String proxyHost;
	/**
	 * Static so that registerNetworkMonitor and checkMonitorRegistered agree across calls.
	 * unregisterNetworkMonitor clears it.
	 */
	private static boolean monitorRegistered;
	/** Set once AppContext has loaded the statistics from the server. */
	public static boolean dataReady;

	public static void applyProxy(HttpClient client){
		checkMonitorRegistered();
		if(!isWifi && proxyHost != null){
			// The proxy always uses port 80. On Wi-Fi, or with no proxy host, the client is left
			// unchanged.
			HttpHost proxy = new HttpHost(proxyHost, 80);
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}
	
	public static void setNetworkConnected(boolean connected) {
		networkConnected = connected;
	}

	public static boolean isLoggedIn() {
		return networkConnected;
	}

	public static boolean isNetworkAvailable() {
		return networkConnected;
	}
	

    private static void checkMonitorRegistered() {
		if(!monitorRegistered){
			// Throws IllegalStateException, so applyProxy fails fast when called before onCreate
			// has registered the receiver.
			throw new IllegalStateException("Network monitor not started, call registerNetWorkMonitor first");
		}
	}

	BroadcastReceiver networkReceiver = new NetworkReceiver(
			VeldelinApplication.this);
	
	public void registerNetworkMonitor() {
		// The flag prevents registering the same receiver twice.
		if(!monitorRegistered){
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(networkReceiver, filter);
			monitorRegistered = true;
		}
	}

	/**
	 * Returns whether the active network is connected and stores the same result in
	 * networkConnected. isWifi comes from a case-insensitive match of the type name with "WIFI",
	 * so "MOBILE" gives false. With no active network, isWifi and networkTypeName keep their
	 * previous values.
	 */
	public boolean updateNetworkState(Context context) {
		boolean connected = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			networkTypeName = ni.getTypeName();
			if ("WIFI".equalsIgnoreCase(networkTypeName)) {
				isWifi = true;
			} else {
				isWifi = false;
			}
			if (ni.isConnected()) {
				setNetworkConnected(true);
			} else {
				setNetworkConnected(false);
				connected = false;
			}
		} else {
			setNetworkConnected(false);
			connected = false;
		}
		return connected;
	}

	public void unregisterNetworkMonitor() {
		unregisterReceiver(networkReceiver);
		// After this, applyProxy throws until the monitor is registered again.
		monitorRegistered = false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The state is read before the receiver is registered, so the fields hold current values
		// before the first broadcast arrives and before AppContext is initialized.
		updateNetworkState(this);
		registerNetworkMonitor();
		AppContext.init(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		unregisterNetworkMonitor();
		super.onTerminate();
	}
}
