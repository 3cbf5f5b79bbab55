package app.audio.codec;

/**
 * The empty block a source or stage returns once its stream has ended.
 */
public class EndOfStream extends StereoBuffer {

    public EndOfStream() {
        super(new double[0], new double[0]);
    }
}
