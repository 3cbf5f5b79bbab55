/*
 * Opens a native ALAC decoder on a file and, from the constructor, starts a background thread that
 * decodes samples, converts them to PCM bytes with the low byte first, and puts them as chunks on
 * a queue that holds ten. That queue is the only link between the decode thread, which fills it,
 * and read, which empties it through fillBuffer. Part of a chunk that does not fit the caller's
 * buffer is kept in pendingBytes for the next read. The stream format is queried from the native
 * handle once and cached. close has to run before the object is dropped, so that the thread ends
 * before the handle is released.
 */
package app.audio.codec;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class AlacDecoder {

	private DecoderHandle decoderHandle;
	private AudioStreamInfo format;
	private long totalBytes;
	private long bytesQueued;
	private long bytesRead;
	private BlockingQueue<DecodedChunk> pcmQueue;
	private Thread decodeThread;
	private DecodeLoop decodeLoop;
	private byte[] pendingBytes = null;

	public AlacDecoder(String filePath) {
		try {
			// With room for ten chunks, put in the decode loop blocks once decoding is ten chunks
			// ahead of reading.
			pcmQueue = new ArrayBlockingQueue<AlacDecoder.DecodedChunk>(10);
			decoderHandle = AlacNative.open(filePath);
			// format is still null at this point, so getFormat queries the native handle; every
			// later call returns this cached value.
			format = getFormat();
			// fillBuffer stops taking chunks once bytesQueued reaches this total.
			totalBytes = format.getTotalBytes();
			decodeLoop = new DecodeLoop();
			decodeThread = null;
			startDecoding();
		} catch (Exception ex) {
			// After any failure during opening, every field is cleared and totalBytes is -1.
			pcmQueue = null;
			decoderHandle = null;
			format = null;
			totalBytes = -1;
			decodeLoop = null;
			decodeThread = null;
		}
	}

	public void close() {
		// The decode thread is stopped and joined before the native handle it decodes from is
		// released. An interrupt of the caller does not cut the wait short; it is kept for it.
		boolean interrupted = false;
		if (decodeThread != null && decodeThread.isAlive()) {
			decodeThread.interrupt();
			while (decodeThread.isAlive()) {
				try {
					decodeThread.join();
				} catch (InterruptedException ex) {
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		// The handle is null when opening failed in the constructor.
		if (decoderHandle != null) {
			AlacNative.close(decoderHandle);
		}
		decodeThread = null;
	}

	/**
	 * Fills a temporary array of length bytes through fillBuffer and copies it into buffer at
	 * offset. The result is length unless fillBuffer found no more data flowing, and -1 if the
	 * wait for a chunk was interrupted.
	 */
	public int read(byte[] buffer, int offset, int length) {
		int readBytes = 0;
		byte[] range = new byte[length];
		try {
			readBytes = fillBuffer(range);
			System.arraycopy(range, 0, buffer, offset, length);
		} catch (InterruptedException ex) {
			readBytes = -1;
		}
		bytesRead += readBytes;
		return readBytes;
	}

	/**
	 * When nothing is cached, builds the format from four native queries; any exception there
	 * gives null.
	 */
	public final AudioStreamInfo getFormat() {
		try {
			if (format == null) {
				int bitsPerSample = AlacNative.bitsPerSample(decoderHandle);
				int channelCounter = AlacNative.channels(decoderHandle);
				int samples = AlacNative.sampleCount(decoderHandle);
				int sampleRate = AlacNative.sampleRate(decoderHandle);
				return new AudioStreamInfo(sampleRate, samples, channelCounter, BitDepth.fromBits(bitsPerSample));
			}
			return format;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * A new thread is started only when none exists or the previous one has ended, so a second
	 * call while decoding does nothing.
	 */
	private void startDecoding() {
		if (decodeThread == null || !decodeThread.isAlive()) {
			decodeThread = new Thread(decodeLoop);
			decodeThread.setName("ALAC Decoder");
			decodeThread.setPriority(Thread.MAX_PRIORITY);
			decodeThread.start();
		}
	}

	/**
	 * Loops until buffer is full or data stops. Example: with a 4096-byte buffer and 3000-byte
	 * chunks, the first chunk is copied whole, only 1096 bytes of the second fit, and its other
	 * 1904 bytes stay in pendingBytes for the next call.
	 */
	private int fillBuffer(byte[] buffer) throws InterruptedException {
		int readByte = 0;
		while (readByte < buffer.length) {
			if (pendingBytes == null) {
				if (totalBytes > bytesQueued && (decodeThread.isAlive() || !pcmQueue.isEmpty())) { // if not at the end of the track and the song is still decoded or the queue is still filled
					// Looks again meanwhile whether the decoder still runs: it may stop early.
					DecodedChunk decodedData = pcmQueue.poll(100, TimeUnit.MILLISECONDS);
					// A timeout gives null; the loop then checks the condition again, so the end
					// of decoding is noticed within about 100 ms.
					if (decodedData == null) {
						continue;
					}
					pendingBytes = new byte[decodedData.getLength()];
					// bytesQueued counts bytes taken off the queue, not bytes handed to the
					// caller.
					bytesQueued += decodedData.getLength();
					System.arraycopy(decodedData.getData(), 0, pendingBytes, 0, decodedData.getLength());
				} else { // no more data flowing
					return readByte;
				}
			}
			if (pendingBytes.length <= buffer.length - readByte) {
				System.arraycopy(pendingBytes, 0, buffer, readByte, pendingBytes.length);
				readByte += pendingBytes.length;
				pendingBytes = null;
			} else {
				int space = buffer.length - readByte;
				byte[] remainder = new byte[pendingBytes.length - space];
				System.arraycopy(pendingBytes, 0, buffer, readByte, space);
				System.arraycopy(pendingBytes, space, remainder, 0, remainder.length);
				pendingBytes = remainder;
				readByte += buffer.length - readByte; // fill the entire buffer
			}
		}
		return readByte;
	}

	/**
	 * Decodes into one int array that is reused for every call; each chunk converts the array when
	 * it is created, so the next decode may overwrite it. Ends when decode returns zero or less,
	 * or when the thread is interrupted, as close does.
	 */
	private class DecodeLoop implements Runnable {

		@Override
		public void run() {
			int[] pcmSampleBuffer = new int[73728];
			int read;
			while ((read = AlacNative.decode(decoderHandle, pcmSampleBuffer)) > 0 && !Thread.currentThread().isInterrupted()) {

				try {
					pcmQueue.put(new DecodedChunk(pcmSampleBuffer, read));
				} catch (InterruptedException ex) {
					// Emptying the queue lets fillBuffer, once this thread has ended, find nothing
					// left and return what it has.
					pcmQueue.clear();
					// Catching cleared the interrupt; it is set again so the loop ends.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	/**
	 * Holds bytes converted when the chunk is made; getLength returns the count passed in from
	 * decode, which fillBuffer uses as the number of bytes in data.
	 */
	private class DecodedChunk {

		private final byte[] data;
		private final int length;

		public DecodedChunk(int[] buffer, int bufferSize) {
			data = convertSamples(buffer, bufferSize);
			length = bufferSize;
		}

		public byte[] getData() {
			return data;
		}

		public int getLength() {
			return length;
		}

		/**
		 * Chooses the byte layout from the sample width in bytes and writes into a 65536-byte
		 * array; bufferSize counts down by that width for each sample.
		 */
		private byte[] convertSamples(int[] sampleBuffer, int bufferSize) {
			int positionIndex = 0;
			int sampleIndex = 0;
			byte[] pcmBuffer = new byte[65536];
			switch (getFormat().getBitDepth().getBytes()) {
			case 1:
				while (bufferSize > 0) {
					// Addition binds tighter than the mask, so 128 is added first, which moves
					// signed samples to unsigned: -128 becomes 0 and 0 becomes 128.
					pcmBuffer[positionIndex] = (byte) (0xFF & sampleBuffer[positionIndex] + 128);
					positionIndex += 1;
					bufferSize -= 1;
				}
				break;
			case 2:
				while (bufferSize > 0) {
					// ByteBuffer writes the int high byte first, so bytes[3] is the low byte and
					// bytes[2] the next; 0x1234 is written as 0x34, 0x12.
					byte[] bytes = ByteBuffer.allocate(4).putInt(sampleBuffer[sampleIndex]).array();
					pcmBuffer[positionIndex] = bytes[3];
					positionIndex += 1;
					pcmBuffer[positionIndex] = bytes[2];
					positionIndex += 1;
					bufferSize -= 2;
					sampleIndex += 1;
				}
				break;
			case 3:
				while (bufferSize > 0) {
					// Keeps the low 24 bits, low byte first, as case 2 does with 16.
					for (int shift = 0; shift < 24; shift += 8) {
						pcmBuffer[positionIndex] = (byte) (sampleBuffer[sampleIndex] >> shift);
						positionIndex += 1;
					}
					bufferSize -= 3;
					sampleIndex += 1;
				}
				break;
			}
			return pcmBuffer;
		}

	}

}
