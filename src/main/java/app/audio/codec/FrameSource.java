package app.audio.codec;

/**
 * Reads frames on request and tells their format: what a pipeline's source does. Stages share
 * the members but are read through {@link StereoBlockSource#getBlock(int)}.
 */
public interface FrameSource {

    /**
     * Reads up to the given number of frames.
     *
     * @param frames frames wanted
     * @return the frames read, or an {@link EndOfStream} at the end
     */
    public StereoBuffer readFrames(int frames);

    /**
     * @return the format of the frames read
     */
    public AudioInfo getFormat();

}
