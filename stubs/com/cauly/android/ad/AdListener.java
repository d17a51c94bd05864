// Stand-in for the Cauly SDK's AdListener: the three callbacks (the stand-in AdView calls none).
package com.cauly.android.ad;

public interface AdListener {
	public void onReceiveAd();

	public void onFailedToReceiveAd(boolean noChargeableAd);

	public void onCloseInterstitialAd();
}
