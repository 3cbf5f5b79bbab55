package app.audio.codec;

/**
 * Told by the {@link ActivationManager} each time its activation state is set.
 */
public interface ActivationListener {

    /**
     * @param manager the manager whose state was set; read it with {@code getState()}
     */
    void onActivationChanged(ActivationManager manager);
}
