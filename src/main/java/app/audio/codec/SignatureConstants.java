/*
 * Holds the four-byte magic signature that begins FLAC stream data.
 */
package app.audio.codec;

public class SignatureConstants {
    public static final byte[] MAGIC = new byte[]{'f', 'L', 'a', 'C'};
}
