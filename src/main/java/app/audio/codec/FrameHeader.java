package app.audio.codec;

/**
 * The part of a FLAC frame header the subframe readers use: the number of samples per channel.
 */
public class FrameHeader {

    public final int blockSize;

    public FrameHeader(int blockSize) {
        this.blockSize = blockSize;
    }
}
