/*
 * Adapts an AlacDecoder to the AudioDecoder interface for m4a files. An instance built without a
 * path acts only as a factory: open returns a new instance bound to that path, and calls on an
 * unbound instance give -1, null or nothing.
 */
package app.audio.codec;

/**
 * Reads M4A audio through an AlacDecoder.
 *
 */
@SupportedExtensions(extensions = {"m4a",})
public class M4aSource implements AudioDecoder {

    private final AlacDecoder reader;

    public M4aSource() {
        this.reader = null;
    }

    public M4aSource(String filePath) {
        reader = new AlacDecoder(filePath);
    }

    @Override
    public AudioDecoder open(String filePath) throws Exception {
        return new M4aSource(filePath);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (reader != null) {
            return reader.read(buffer, offset, length);
        }

        return -1;
    }

    @Override
    public AudioInfo getMetadata() {
        if (reader != null) {
            return reader.getFormat();
        }
        return null;
    }

    @Override
    public AudioInfo getOrCreateMetadata() {
        // No separate creation step exists here, so this returns null when no reader is bound.
        return getMetadata();
    }

    @Override
    public void close() {
        if (reader != null) {
            reader.close();
        }
    }
}
