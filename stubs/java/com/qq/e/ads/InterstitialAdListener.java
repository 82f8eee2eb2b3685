// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.InterstitialAdListener).
package com.qq.e.ads;

public interface InterstitialAdListener {
	void onADReceive();

	void onNoAD(int errorCode);

	void onADOpened();

	void onInterstitialAdClicked();

	void onLeaveApplication();

	void onInterstitialAdClosed();
}
