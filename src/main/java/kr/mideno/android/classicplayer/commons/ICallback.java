/*
 * Declares one callback that receives a map of string parameters.
 */
package kr.mideno.android.classicplayer.commons;

import java.util.Map;

public interface ICallback  {
	public void sendCallback(Map<String, String> param);
}
