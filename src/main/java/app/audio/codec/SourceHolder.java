package app.audio.codec;

/**
 * A pipeline element that hands out its output block by block: stages, outputs and the built
 * pipeline itself.
 */
public interface SourceHolder {

    /**
     * Gives the next block of this element's output.
     *
     * @return the next block, or an {@link EndOfStream} once the stream has ended
     */
    public StereoBuffer nextChunk();

    /**
     * Readies the element once the chain is linked, before the first block is asked for.
     */
    public void prepare();

}
