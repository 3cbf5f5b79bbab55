package app.audio.codec;

import java.io.File;
import java.util.List;

public interface FileListListener {

    /**
     * Called with a list of files.
     *
     * @param dialogMode dialog mode (open or save)
     * @param files selected files
     */
    void onFilesAdded(FileDialogMode dialogMode, List<File> files);

}
