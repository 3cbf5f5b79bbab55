/*
 * Declares a single callback, handle, with no arguments and no result.
 */
package app.audio.codec;

public interface Handler {
	void handle();
}
