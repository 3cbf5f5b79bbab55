package app.audio.codec;

import java.io.IOException;

/**
 * One 18-byte FLAC seek point: the first sample of the target frame, the frame's byte offset from
 * the first frame, and the number of samples in it.
 */
public class SeekPoint {

    protected final long sampleNumber;
    protected final long streamOffset;
    protected final int frameSamples;

    public SeekPoint(BitReader bits) throws IOException {
        sampleNumber = bits.readLong(64);
        streamOffset = bits.readLong(64);
        frameSamples = bits.readBits(16);
    }

    @Override
    public String toString() {
        return "SampleNumber=" + sampleNumber + " StreamOffset=" + streamOffset + " FrameSamples=" + frameSamples;
    }
}
