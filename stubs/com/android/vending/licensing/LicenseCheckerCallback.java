// Stand-in for the licence library's LicenseCheckerCallback: the answers a LicenseChecker gives.
package com.android.vending.licensing;

public interface LicenseCheckerCallback {
	public enum ApplicationErrorCode {
	}

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);
}
