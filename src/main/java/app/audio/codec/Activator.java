package app.audio.codec;

/**
 * Activates this machine with a user's licence.
 */
public interface Activator {

    /**
     * @param model licence id, key and e-mail to present
     * @param callback told the outcome, may be null
     * @return {@code true} when activation succeeds
     */
    boolean activate(UserLicense model, ActivationCallback callback);
}
