package app.audio.codec;

/**
 * Links a stage to the one before it: blocks and info asked of the link come from that stage.
 */
public class ChainLink implements StereoBlockSource {

    private final BaseAudioStage previous;

    /**
     * @param previousStage the stage to read from
     */
    public ChainLink(BaseAudioStage previousStage) {
        previous = previousStage;
    }

    @Override
    public StereoBuffer getBlock(int size) {
        return previous.getBlock(size);
    }

    @Override
    public AudioInfo getInfo() {
        return previous.getInfo();
    }

}
