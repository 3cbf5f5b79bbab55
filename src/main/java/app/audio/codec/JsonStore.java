package app.audio.codec;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores an object as JSON in a file, encrypted and authenticated with AES-GCM under a key
 * derived (SHA-256) from a key string. The file holds a 12-byte nonce followed by the cipher text;
 * reading with another key string fails.
 */
public final class JsonStore {

    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonStore() {
    }

    /**
     * @param path file to read
     * @param type class of the stored object
     * @param key the key string the file was written with
     * @return the stored object
     * @throws IOException when the file cannot be read, was written with another key or holds no
     * such object
     */
    public static <T> T read(String path, Class<T> type, String key) throws IOException {
        byte[] data = Files.readAllBytes(Paths.get(path));
        if (data.length < NONCE_LENGTH) {
            throw new IOException("Not a stored file: " + path);
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, NONCE_LENGTH));
            byte[] json = cipher.doFinal(data, NONCE_LENGTH, data.length - NONCE_LENGTH);
            return MAPPER.readValue(json, type);
        } catch (GeneralSecurityException ex) {
            throw new IOException("Cannot read " + path, ex);
        }
    }

    /**
     * @param path file to write; missing parent folders are made
     * @param value object to store as JSON
     * @param key the key string that reading must give again
     * @throws IOException when the file cannot be written
     */
    public static void write(String path, Object value, String key) throws IOException {
        byte[] nonce = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(nonce);
        byte[] sealed;
        try {
            sealed = cipher(Cipher.ENCRYPT_MODE, key, nonce).doFinal(MAPPER.writeValueAsBytes(value));
        } catch (GeneralSecurityException ex) {
            throw new IOException("Cannot write " + path, ex);
        }
        Path file = Paths.get(path);
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        byte[] data = Arrays.copyOf(nonce, NONCE_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, data, NONCE_LENGTH, sealed.length);
        Files.write(file, data);
    }

    private static Cipher cipher(int mode, String key, byte[] nonce) throws GeneralSecurityException {
        byte[] secret = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(secret, "AES"), new GCMParameterSpec(TAG_BITS, nonce));
        return cipher;
    }
}
