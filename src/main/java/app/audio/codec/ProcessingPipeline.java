package app.audio.codec;

/**
 * A built processing chain: pulls blocks through its output, reports the output's info and
 * closes the output on reset.
 */
public class ProcessingPipeline extends AbstractSourceHolder {

    private final AbstractSourceHolder output;

    /**
     * @param outputUnit the linked and prepared output of the chain
     */
    public ProcessingPipeline(AbstractSourceHolder outputUnit) {
        output = outputUnit;
    }

    @Override
    public StereoBuffer nextChunk() {
        return output.nextChunk();
    }

    @Override
    public AudioInfo getContext() {
        return output.getContext();
    }

    @Override
    public void reset() {
        output.reset();
    }

}
