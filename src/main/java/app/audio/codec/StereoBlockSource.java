package app.audio.codec;

/**
 * Adds block reads to the AudioInfo supplied by InfoProvider.
 */
public interface StereoBlockSource extends InfoProvider {

    public StereoBuffer getBlock( int size );

}
