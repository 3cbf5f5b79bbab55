package app.audio.codec;

/**
 * The buffers of one channel while a FLAC frame is decoded: the decoded output and a work array
 * for the samples as read, both as long as the largest block.
 */
public class ChannelData {

    private final int[] output;
    private final int[] samples;

    public ChannelData(int maxBlockSize) {
        output = new int[maxBlockSize];
        samples = new int[maxBlockSize];
    }

    public int[] getOutput() {
        return output;
    }

    public int[] getSamples() {
        return samples;
    }
}
