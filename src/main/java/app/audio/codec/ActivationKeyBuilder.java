package app.audio.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Builds a storage key from named values: the SHA-256 digest of every "name=value" pair in the
 * order added, as 64 lower-case hex digits.
 */
public class ActivationKeyBuilder {

    private final StringBuilder pairs = new StringBuilder(0);

    /**
     * @param name the value's name
     * @param value the value; null is taken as the text "null"
     */
    public void add(String name, String value) {
        pairs.append(name).append('=').append(value).append(';');
    }

    /**
     * @return the hex digest of the pairs added so far
     */
    public String build() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pairs.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(ex);
        }
    }
}
