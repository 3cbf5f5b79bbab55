package app.audio.codec;

/**
 * The last stage before the writer: keeps every sample within full scale of the stream's bit
 * depth, from -1 up to the largest positive code (32767 / 32768 at 16 bits), clipping beyond.
 */
public class NormalizeStep extends BaseAudioStage {

    private static final int BLOCK_SIZE = 1024;

    private double ceiling;

    @Override
    public void prepare() {
        BitDepth bitDepth = getContext().getBitDepth();
        ceiling = bitDepth.normalize((1 << (bitDepth.getBits() - 1)) - 1);
    }

    @Override
    public StereoBuffer nextChunk() {
        StereoBuffer block = readSource(BLOCK_SIZE);
        if (block instanceof EndOfStream) {
            return block;
        }
        double[] left = block.getLeftChannel();
        double[] right = block.getRightChannel();
        for (int i = 0; i < block.getLength(); i++) {
            left[i] = Math.max(-1, Math.min(ceiling, left[i]));
            right[i] = Math.max(-1, Math.min(ceiling, right[i]));
        }
        return block;
    }
}
