package app.audio.codec;

/**
 * Interface for supplying {@link StereoBlockSource} instances.
 */
public interface UnitProvider {

    /**
     * Resets the provider state.
     */
    public void reset();

    /**
     * Returns the provided source.
     *
     * @return source unit
     */
    public StereoBlockSource getUnit();
    
}
