// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.InterstitialAd): loadAd() reports an ad
// received at once; show() reports it opened and closed. Nothing is fetched or drawn.
package com.qq.e.ads;

import android.app.Activity;

public class InterstitialAd {
	private InterstitialAdListener listener;

	/**
	 * All arguments are ignored in this stub; the GDT SDK uses appId and posId to request the ad
	 * for that slot.
	 */
	public InterstitialAd(Activity activity, String appId, String posId) {
	}

	public void setAdListener(InterstitialAdListener l) {
		listener = l;
	}

	public void loadAd() {
		if (listener != null)
			listener.onADReceive();
	}

	public void show() {
		if (listener != null) {
			listener.onADOpened();
			listener.onInterstitialAdClosed();
		}
	}
}
