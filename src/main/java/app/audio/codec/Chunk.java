package app.audio.codec;

import java.nio.ByteBuffer;

/**
 * A chunk of an AIFF file: an 8-byte header (four-character id, big-endian length) and a body,
 * which readFrom parses from a buffer positioned at its start.
 */
public abstract class Chunk {

    public abstract void readFrom(ByteBuffer buffer);

    /**
     * Bytes of the id and length before the body.
     */
    public int getHeaderSize() {
        return 8;
    }

    /**
     * Bytes of the body's fixed part as the class's ChunkInfo names it; 0 without one.
     */
    public int getSize() {
        ChunkInfo info = getClass().getAnnotation(ChunkInfo.class);
        return info != null ? info.size() : 0;
    }
}
