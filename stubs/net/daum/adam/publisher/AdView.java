// Stand-in for the Daum Ad@m SDK's AdView (placed in the main layout): an empty view that shows no ad.
package net.daum.adam.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends View {
	public enum AnimationType {
		FLIP_HORIZONTAL
	}

	public interface OnAdClickedListener {
		public void OnAdClicked();
	}

	public interface OnAdFailedListener {
		public void OnAdFailed(AdError error, String message);
	}

	public interface OnAdLoadedListener {
		public void OnAdLoaded();
	}

	public interface OnAdWillLoadListener {
		public void OnAdWillLoad(String url);
	}

	public interface OnAdClosedListener {
		public void OnAdClosed();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The client id and every listener set below are dropped here, so no ad is requested and no
	 * callback ever fires, unlike the SDK's view.
	 */
	public void setClientId(String clientId) {
	}

	public void setOnAdClickedListener(OnAdClickedListener listener) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
	}

	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
	}

	public void setOnAdClosedListener(OnAdClosedListener listener) {
	}

	public void setAdCache(boolean adCache) {
	}

	public void setAnimationType(AnimationType type) {
	}

	public void destroy() {
	}
}
