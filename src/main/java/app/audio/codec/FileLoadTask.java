package app.audio.codec;

import java.io.File;

/**
 * Base implementation for background loading tasks.
 *
 * Subclasses implement {@link #run()} to perform the work.
 *
 * @param <T> the type of the loaded items
 */
public abstract class FileLoadTask<T> implements Runnable {

    /**
     * File or directory to process.
     */
    protected File file;

    /**
     * Storage for loaded items.
     */
    protected CacheStorage<T> storage;

    /**
     * Maximum scan depth for directory traversal when the source is a folder.
     */
    protected int maxFolderDepth;

    /**
     * Active state flag for the task loop.
     */
    protected volatile boolean active;

    /**
     * Callback for loaded items.
     */
    protected LoadCallback<T> loadableCallback;

    /**
     * Progress indicator displayed during background work.
     */
    protected ProgressDisplay loadingDialog;

    /**
     * Creates a background load task.
     *
     * @param file file or directory to process
     * @param maxFolderDepth maximum directory depth to traverse
     * @param storage storage for loaded items
     * @param loadableCallback callback for loaded items
     * @param loadingDialog progress indicator
     */
    public FileLoadTask(File file, int maxFolderDepth, CacheStorage<T> storage, LoadCallback<T> loadableCallback, ProgressDisplay loadingDialog) {
        this.file = file;
        this.storage = storage;
        this.maxFolderDepth = maxFolderDepth;
        this.loadingDialog = loadingDialog;
        this.loadableCallback = loadableCallback;
        this.active = true;
    }

    /**
     * Toggles the active state flag.
     *
     * @param active {@code true} to keep the task loop running, {@code false} to stop
     */
    public void setActive(boolean active) {
        this.active = active;
    }

}
