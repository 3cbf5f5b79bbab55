package app.audio.codec;

/**
 * The start of a processing pipeline: the first stage reads its blocks straight from here.
 */
public abstract class SourceBase implements FrameSource, StereoBlockSource {

    /**
     * Readies the source before the stages are prepared; nothing to do here.
     */
    public void prepare() { }

    @Override
    public StereoBuffer getBlock(int size) {
        return readFrames(size);
    }

    @Override
    public AudioInfo getInfo() {
        return getFormat();
    }

}
