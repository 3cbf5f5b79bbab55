package app.audio.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base class for chunk headers made of a four-character tag and a 32-bit size.
 */
public abstract class HeaderBlock extends OffsetBase {

    /**
     * The four-character chunk tag.
     */
    @ByteLength(4)
    private char[] idChars = new char[4];

    /**
     * The size of the chunk data in bytes.
     */
    @ByteLength(4)
    private long size;

    /**
     * Returns the chunk identifier characters.
     *
     * @return chunk identifier characters
     */
    @Override
    public char[] getChars() {
        return idChars;
    }

    /**
     * Returns the chunk data size.
     *
     * @return chunk data size in bytes
     */
    @Override
    public long getSize() {
        return size;
    }

    /**
     * Reads the header from a buffer.
     *
     * @param buffer buffer positioned at the header
     */
    @Override
    public void readFrom(ByteBuffer buffer) {
        for (int i = 0; i < 4; i++) {
            idChars[i] = (char) buffer.get();
        }

        // Widen the unsigned little-endian 32-bit size into a long
        ByteBuffer b = ByteBuffer.allocate(Long.BYTES);
        b.putInt(Integer.BYTES, buffer.order(ByteOrder.LITTLE_ENDIAN).getInt());
        size = b.getLong();
    }

}
