/*
 * Returns the text after a path's last dot, or null when there is none.
 */
package app.audio.codec;

public class FileExtensions {
	
	public static String getExtension(String path) {
		int  i = path.lastIndexOf('.');
		// i > 0 also rejects a leading dot: ".wav" gives null, while "a.wav" gives "wav".
		if (i > 0) {
		    return  path.substring(i+1);
		}
		return null;

	}

}
