/*
 * Opens byte streams to read bundled assets or to read and write named files. Failures are thrown
 * as IOException.
 */
package kr.mideno.android.classicplayer.play.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileIO {
	public InputStream readAsset(String filename) throws IOException;

	public InputStream readFile(String filename) throws IOException;
	
	public OutputStream writeFile(String filename) throws IOException;
}
