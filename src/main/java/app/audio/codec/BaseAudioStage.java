package app.audio.codec;

/**
 * Abstract base for processing stages that read from an upstream unit.
 */
public abstract class BaseAudioStage extends AbstractSourceHolder implements StereoBlockSource, FrameSource {

    // Frames made by nextChunk that the next stage has not taken yet, from pendingStart on.
    private StereoBuffer pending = new EndOfStream();
    private int pendingStart = 0;

    /**
     * Constructs a base processing unit.
     *
     * @param processorUnit upstream source
     */
    public BaseAudioStage(StereoBlockSource processorUnit) {
        super(processorUnit);
    }

    /**
     * Constructs a source unit without an upstream source.
     */
    public BaseAudioStage() {
        this(null);
    }

    @Override
    public StereoBuffer readFrames(int samples) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public AudioInfo getFormat() {
        return super.getContext();
    }

    /**
     * Makes the source the upstream unit of this stage, which is then the first of its chain.
     *
     * @param source the pipeline's source
     */
    public void setSource(SourceBase source) {
        setSourceUnit(source);
    }

    /**
     * Serves the next stage exactly size frames, fewer only at the end, from as many
     * {@link #nextChunk()} blocks as it takes.
     */
    @Override
    public StereoBuffer getBlock(int size) {
        double[] left = new double[size];
        double[] right = new double[size];
        int filled = 0;
        while (filled < size) {
            if (pendingStart == pending.getLength()) {
                pending = nextChunk();
                pendingStart = 0;
                if (pending instanceof EndOfStream) {
                    break;
                }
            }
            int count = Math.min(size - filled, pending.getLength() - pendingStart);
            System.arraycopy(pending.getLeftChannel(), pendingStart, left, filled, count);
            System.arraycopy(pending.getRightChannel(), pendingStart, right, filled, count);
            pendingStart += count;
            filled += count;
        }
        if (filled == 0) {
            return new EndOfStream();
        }
        return filled == size ? new StereoBuffer(left, right) : new StereoBuffer(left, right, filled);
    }

    /**
     * A stage that does not change the format reports its upstream's info.
     */
    @Override
    public AudioInfo getInfo() {
        return getContext();
    }

}
