package app.audio.codec;

/**
 * A decoder for one family of files. A plain instance is a factory: open returns a decoder bound to
 * the file, or null when it can't read it. read delivers little-endian PCM as the metadata describes.
 */
public interface AudioDecoder {

    AudioDecoder open(String path) throws Exception;

    int read(byte[] buffer, int offset, int length);

    AudioInfo getMetadata();

    /** The metadata, made on first use where a decoder makes it lazily. */
    default AudioInfo getOrCreateMetadata() {
        return getMetadata();
    }

    void close();
}
