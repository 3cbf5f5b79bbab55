package app.audio.codec;

import java.util.ResourceBundle;

/**
 * The states of a batch run; the label is the start button's text while the run is in that state.
 */
public enum ControllerState {
    STOPPED("ControllerState.STOPPED"),
    RUNNING("ControllerState.RUNNING"),
    PAUSED("ControllerState.PAUSED"),
    STOPPING("ControllerState.STOPPING");

    private final String label;

    ControllerState(String key) {
        this.label = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/main/Bundle").getString(key);
    }

    public String getLabel() {
        return label;
    }
}
