/*
 * Keeps the buffer passed to readFrom as the ID3 chunk body, and its data size is that buffer's
 * capacity, or 0 before any read.
 */
package app.audio.codec;

import java.nio.ByteBuffer;

@ChunkId(id = "ID3 ")
public class Id3Chunk extends Chunk {

    private ByteBuffer data;


    public Id3Chunk(){
    }


    public ByteBuffer getData() {
        return data;
    }


    public long getDataSize() {
        return data != null ? data.capacity() : 0;
    }


    @Override
    public void readFrom(ByteBuffer buffer) {
        this.data = buffer;
    }

}
