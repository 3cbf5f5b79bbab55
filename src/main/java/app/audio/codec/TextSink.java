package app.audio.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The COMM chunk of an AIFF file: channels, sample frames, sample size and the sample rate (an
 * 80-bit extended float). getName is the AIFF-C compression type, "NONE" for a plain AIFF.
 */
@ChunkInfo(type = "COMM", size = 18)
public class TextSink extends Chunk {

    private int channels;
    private long sampleCount;
    private int bits;
    private double sampleRate;

    @Length(length = 4)
    private final char[] name = {'N', 'O', 'N', 'E'};

    public int getChannels() {
        return channels;
    }

    /**
     * Sample frames, that is samples per channel.
     */
    public long getSampleCount() {
        return sampleCount;
    }

    public int getBits() {
        return bits;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    public char[] getName() {
        return name;
    }

    @Override
    public void readFrom(ByteBuffer buffer) {
        buffer.order(ByteOrder.BIG_ENDIAN);
        channels = buffer.getShort();
        sampleCount = buffer.getInt() & 0xFFFFFFFFL;
        bits = buffer.getShort();
        // Sign and 15-bit exponent, then a 64-bit mantissa whose top bit is the integer part; its
        // top 53 bits hold every rate exactly.
        int exponent = buffer.getShort() & 0x7FFF;
        long mantissa = buffer.getLong();
        sampleRate = Math.scalb((double) (mantissa >>> 11), exponent - 16383 - 52);
        // AIFF-C adds the compression type after the fixed part.
        if (buffer.remaining() >= name.length) {
            for (int i = 0; i < name.length; i++) {
                name[i] = (char) buffer.get();
            }
        }
    }
}
