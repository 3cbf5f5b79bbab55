/*
 * Checked exception for audio-repair failures that carries only a message.
 */
package app.audio.codec;

public class AudioRepairException extends Exception {
	
	public AudioRepairException(String message) {
		super(message);
	}

}
