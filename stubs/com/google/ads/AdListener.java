// Stand-in for the AdMob SDK's AdListener: the five callbacks (the stand-in AdView calls none).
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

public interface AdListener {
	public void onReceiveAd(Ad ad);

	public void onFailedToReceiveAd(Ad ad, ErrorCode error);

	public void onPresentScreen(Ad ad);

	public void onDismissScreen(Ad ad);

	public void onLeaveApplication(Ad ad);
}
