/*
 * Checked exception for decode failures, optionally carrying a message.
 */
package app.audio.codec;

public class DecodeException extends Exception {

    public DecodeException() { super(); }
    public DecodeException(String msg) { super(msg); }

}
