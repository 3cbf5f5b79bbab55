package app.audio.codec;

/**
 * Adapts an {@link AudioController} into a source stage of the processing
 * pipeline.
 */
public class ControllerSource extends SourceBase {

    private final AudioController controller;

    /**
     * Creates a source backed by an {@link AudioController}.
     *
     * @param audioController source controller that provides audio frames
     */
    public ControllerSource(AudioController audioController) {
        controller = audioController;
    }

    /**
     * Requests frames from the underlying controller; returns an
     * {@link EndOfStream} when the controller has none.
     */
    @Override
    public StereoBuffer readFrames(int frames) {
        StereoBuffer readFrames = controller.readFrames(frames);
        if (readFrames == null) {
            return new EndOfStream();
        }
        return readFrames;
    }

    /**
     * Exposes the controller's audio format.
     */
    @Override
    public AudioInfo getFormat() {
        return controller.getAudioInfo();
    }

}
