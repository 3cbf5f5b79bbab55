package app.audio.codec;

import javax.swing.JFileChooser;

/**
 * Selection mode is used to determine what a JFileChooser dialog lets the user pick. The modes are
 * wrappers for the integers used.
 *
 */
public enum FileSelectionMode {

    /**
     * Only files can be picked.
     */
    FILES_ONLY(JFileChooser.FILES_ONLY),
    /**
     * Only directories can be picked.
     */
    DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY),
    /**
     * Files and directories can be picked.
     */
    FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES);

    /**
     * This holds the JFileChooser selection-mode constant, so the mode can be handed straight to
     * JFileChooser.setFileSelectionMode.
     */
    private final int value;

    private FileSelectionMode(int jFileChooserValue) {
        value = jFileChooserValue;
    }

    /**
     * Gets the JFileChooser integer value of the selection mode.
     *
     * @return The integer value.
     */
    public int getValue() {
        return value;
    }
}
