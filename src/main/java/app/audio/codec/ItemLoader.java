package app.audio.codec;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Collects load tasks for files and folders and runs them, batch by batch, on one background
 * thread. Each batch shows the progress display while it runs and hides it when it ends.
 *
 * @param <T> the type of the loaded items
 */
public class ItemLoader<T> {

    private final CacheStorage<T> storage;
    private final ProgressDisplay loadingDialog;

    /**
     * Batches handed to the thread that have not begun yet.
     */
    private final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final ExecutorService executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, queue, runnable -> {
        Thread thread = new Thread(runnable, "file-loader");
        // The loader never keeps the program alive.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Tasks added by load since the last start.
     */
    private final List<FileLoadTask<T>> tasks = new ArrayList<>(0);
    private volatile List<FileLoadTask<T>> running = new ArrayList<>(0);

    public ItemLoader(CacheStorage<T> storage, ProgressDisplay loadingDialog) {
        this.storage = storage;
        this.loadingDialog = loadingDialog;
    }

    /**
     * Adds a file or folder to the next batch.
     *
     * @param file file or folder to load
     * @param recursive whether a folder's subfolders are walked too
     * @param loadableCallback makes the item for each file
     */
    public synchronized void load(File file, boolean recursive, LoadCallback<T> loadableCallback) {
        tasks.add(new FileTreeLoadTask<>(file, recursive ? Integer.MAX_VALUE : 1, storage, loadableCallback, loadingDialog));
    }

    /**
     * Hands the tasks added since the last start to the background thread as one batch.
     */
    public synchronized void start() {
        if (tasks.isEmpty()) {
            return;
        }
        List<FileLoadTask<T>> batch = new ArrayList<>(tasks);
        tasks.clear();
        executor.execute(() -> runBatch(batch));
    }

    /**
     * Stops the running batch: its walks end at the next entry and its tasks not yet begun are
     * skipped.
     */
    public void stop() {
        for (FileLoadTask<T> task : running) {
            task.setActive(false);
        }
    }

    /**
     * @return the batches waiting for the background thread
     */
    public BlockingQueue<Runnable> getQueue() {
        return queue;
    }

    private void runBatch(List<FileLoadTask<T>> batch) {
        running = batch;
        int maximum = 0;
        for (FileLoadTask<T> task : batch) {
            maximum += countFiles(task);
        }
        loadingDialog.reset();
        loadingDialog.setMaximum(maximum);
        // Shown and hidden through the event queue, in the order posted: a modal display blocks
        // the event that shows it until the hide event has run.
        EventQueue.invokeLater(() -> loadingDialog.setVisible(true));
        try {
            for (FileLoadTask<T> task : batch) {
                if (task.active) {
                    task.run();
                }
            }
        } finally {
            EventQueue.invokeLater(() -> loadingDialog.setVisible(false));
        }
    }

    /**
     * Counts the files a task reports progress for.
     */
    private static int countFiles(FileLoadTask<?> task) {
        try (Stream<Path> paths = Files.walk(task.file.toPath(), task.maxFolderDepth)) {
            return (int) paths.filter(Files::isRegularFile).count();
        } catch (IOException | UncheckedIOException ex) {
            // A missing file loads nothing; an unreadable folder makes the count 0.
            return 0;
        }
    }
}
