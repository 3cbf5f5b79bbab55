package app.audio.codec;

import javax.swing.JFileChooser;

/**
 * Mode is used to determine the JFileChooser dialog type. The modes are
 * wrappers for the integers used.
 *
 */
public enum FileDialogMode {

    /**
     * Selects a file for opening.
     */
    OPEN(JFileChooser.OPEN_DIALOG),
    /**
     * Selects a file for saving.
     */
    SAVE(JFileChooser.SAVE_DIALOG);

    /**
     * This holds the JFileChooser dialog-type constant, so the mode can be handed straight to
     * JFileChooser.setDialogType.
     */
    private final int value;

    private FileDialogMode(int jFileChooserValue) {
        value = jFileChooserValue;
    }

    /**
     * Gets the JFileChooser integer value of the mode.
     * <p>
     * OPEN: JFileChooser.OPEN_DIALOG <br>
     * SAVE: JFileChooser.SAVE_DIALOG <br>
     *
     * @return The integer value.
     */
    public int getValue() {
        return value;
    }
}
