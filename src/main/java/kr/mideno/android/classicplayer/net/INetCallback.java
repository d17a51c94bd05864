/*
 * Callback that receives the parsed XML reply of a network request.
 */
package kr.mideno.android.classicplayer.net;

public interface INetCallback {
	public void sendCallback(XmlWrapper result);
}
