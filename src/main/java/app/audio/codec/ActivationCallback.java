package app.audio.codec;

/**
 * Receives the outcome of one activation attempt.
 */
public interface ActivationCallback {

    /**
     * @param activated {@code true} when the licence server accepted the licence
     */
    void onComplete(boolean activated);
}
