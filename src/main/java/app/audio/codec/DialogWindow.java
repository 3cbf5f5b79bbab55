package app.audio.codec;

/**
 * The window the {@link ActivationManager} shows when the program is not activated.
 */
public interface DialogWindow {

    /**
     * @param visible {@code true} shows the window, {@code false} hides it
     */
    void setVisible(boolean visible);
}
