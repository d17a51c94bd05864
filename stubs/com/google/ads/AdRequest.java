// Stand-in for the AdMob SDK's AdRequest and its ErrorCode: requests nothing.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
