// Stand-in for the Cauly SDK's AdInfo: takes the ad settings and keeps none.
package com.cauly.android.ad;

public class AdInfo {
	public void initData(String appCode, String adType, String gender, String age, String gps, String effect, String allowCall, int reloadInterval, boolean dynamicReloadInterval) {
	}
}
