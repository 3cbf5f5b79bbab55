package app.audio.codec;

import java.io.File;
import java.nio.file.Path;

/**
 * Callback that turns a file found by a background load task into an item.
 *
 * @param <T> the type of the loaded items
 */
public interface LoadCallback<T> {

    /**
     * Makes the item for a file.
     *
     * @param file file found by the task
     * @param basePath file or folder the task was started with
     * @return the item, or null if the file makes none
     * @throws Exception if the file can't be read
     */
    public T createItem(File file, Path basePath) throws Exception;

}
