package app.audio.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@ChunkInfo(type="SSND", size = 8)
public class SoundDataChunk extends Chunk {
	private int offset;
	private int blockSize;
	private long dataStart;

	public int getDataOffset(){
		return (int) this.dataStart;
	}
	
	@Override
	public void readFrom(ByteBuffer buf) {
		// order() changes the buffer itself, so later reads stay big-endian. These two ints are
		// the 8 bytes in the size.
		this.offset = buf.order(ByteOrder.BIG_ENDIAN).getInt();
		this.blockSize = buf.order(ByteOrder.BIG_ENDIAN).getInt();
		// Sample data begins offset bytes after both ints; from position 0 that is header size + 8
		// + offset.
		this.dataStart =  this.getHeaderSize() + buf.position() + this.offset;
	}
}
