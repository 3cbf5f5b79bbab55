package app.audio.codec;

import core.FileChooserOptions;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFileChooser;

/**
 * Shows file dialogs registered under a key. Each key keeps its own chooser, so a dialog opens
 * again in the folder it was left in; the picked files go to the listener given to show. Used on
 * the event thread.
 */
public class FileDialogService {

    private static FileDialogService instance;

    private final HashMap<Object, FileChooserOptions> options = new HashMap<>();
    private final HashMap<Object, JFileChooser> choosers = new HashMap<>();

    private FileDialogService() {
    }

    public static synchronized FileDialogService getInstance() {
        if (instance == null) {
            instance = new FileDialogService();
        }
        return instance;
    }

    /**
     * Registers the options for the key, replacing earlier ones; the chooser is made at the next
     * show.
     */
    public void configure(Object key, FileChooserOptions chooserOptions) {
        options.put(key, chooserOptions);
        choosers.remove(key);
    }

    /**
     * Shows the dialog registered under the key and waits for it to close; only an approved
     * choice reaches the listener.
     */
    public void show(Object key, FileListListener listener) {
        FileChooserOptions chooserOptions = options.get(key);
        JFileChooser chooser = choosers.get(key);
        if (chooser == null) {
            chooser = new JFileChooser();
            chooser.setDialogType(chooserOptions.getMode().getValue());
            chooser.setFileSelectionMode(chooserOptions.getSelectionMode().getValue());
            chooser.setMultiSelectionEnabled(chooserOptions.isMultiSelectionEnabled());
            choosers.put(key, chooser);
        }
        // A null button text keeps the dialog type set above.
        if (chooser.showDialog(chooserOptions.getParent(), null) == JFileChooser.APPROVE_OPTION) {
            List<File> files = chooserOptions.isMultiSelectionEnabled()
                    ? Arrays.asList(chooser.getSelectedFiles())
                    : Collections.singletonList(chooser.getSelectedFile());
            listener.onFilesAdded(chooserOptions.getMode(), files);
        }
    }
}
