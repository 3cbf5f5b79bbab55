package app.audio.codec;

/**
 * Abstract base for processing stages that read from an upstream unit.
 */
public abstract class BaseAudioStage extends AbstractSourceHolder implements StereoBlockSource {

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

}
