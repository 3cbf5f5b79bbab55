package app.audio.codec;

/**
 * Told of every change of the batch run's state.
 */
public interface ProcessingStateListener {

    void onProcessingStateChanged(ControllerState state);
}
