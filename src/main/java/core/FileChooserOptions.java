package core;

import app.audio.codec.FileDialogMode;
import app.audio.codec.FileSelectionMode;

import java.awt.Component;

/**
 * How a file dialog of FileDialogService is set up: open or save, what can be picked, one or
 * several, and the window it is shown over.
 */
public class FileChooserOptions {

    private FileDialogMode mode = FileDialogMode.OPEN;
    private FileSelectionMode selectionMode = FileSelectionMode.FILES_ONLY;
    private boolean multiSelectionEnabled;
    private Component parent;

    public FileDialogMode getMode() {
        return mode;
    }

    public void setMode(FileDialogMode mode) {
        this.mode = mode;
    }

    public FileSelectionMode getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(FileSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isMultiSelectionEnabled() {
        return multiSelectionEnabled;
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        this.multiSelectionEnabled = multiSelectionEnabled;
    }

    public Component getParent() {
        return parent;
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }
}
