/*
 * Decodes m4a files through AacStreamReader after checking that the file starts with an ftyp box
 * and that its top-level boxes end exactly at its last byte. An instance built without a path has
 * no reader: it serves only to open real decoders, its reads return -1 and its metadata is null.
 * close stops the reader's decode thread.
 */
package app.audio.codec;

import java.io.IOException;
import java.io.RandomAccessFile;

@SupportedExtensions(extensions = {"m4a"})
public class M4aDecoder implements AudioDecoder{

	private final AacStreamReader decoder;

	public M4aDecoder() {
		this.decoder = null;
	}

	public M4aDecoder(String path) throws IOException {
		checkBoxes(path);
		decoder = new AacStreamReader(path);
	}

	/**
	 * jaad skips forever over a box that runs past the end of the file, so only files that start
	 * with 'ftyp' and whose top-level boxes end within them are handed to it.
	 */
	private static void checkBoxes(String path) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
			long position = 0;
			while (position < file.length()) {
				file.seek(position);
				// Box sizes are unsigned 32-bit big-endian values, and the mask keeps sizes above
				// 2^31 positive.
				long size = file.readInt() & 0xFFFFFFFFL;
				if (position == 0 && file.readInt() != 0x66747970) { // "ftyp"
					throw new IOException("Not an MP4 file");
				}
				// A size of 1 means a 64-bit size follows the 4-byte type, and a size of 0 means
				// the box runs to the end of the file.
				if (size == 1) {
					file.seek(position + 8);
					size = file.readLong();
				} else if (size == 0) {
					size = file.length() - position;
				}
				// A size under 8 would not move past the header. Example: in a 1000-byte file, a
				// box at 992 claiming 16 bytes ends at 1008 and is rejected.
				if (size < 8 || position + size > file.length()) {
					throw new IOException("Truncated MP4 box");
				}
				position += size;
			}
		}
	}

	@Override
	public AudioDecoder open(String filename) throws Exception {
		return new M4aDecoder(filename);
	}

	@Override
	public int read(byte[] buffer, int start, int blockSize) {
		if(this.decoder!=null){
			return decoder.read(buffer, start, blockSize);
		}else{
			return -1;
		}
	}

	@Override
	public AudioInfo getOrCreateMetadata() {
		return getMetadata();
	}

	@Override
	public AudioInfo getMetadata() {
		if(this.decoder!=null){
			return this.decoder.getStreamInfo();
		}else{
			return null;
		}
	}

	@Override
	public void close() {
		if (decoder != null) {
			decoder.stopDecodeThread();
		}
	}
	
	
}
