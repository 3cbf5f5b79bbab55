package app.audio.codec;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.QueueTableModel;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

/**
 * Submits pending table items as repair jobs. The semaphore lets at most checkedThreadPoolSize
 * jobs run at once.
 */
public class BatchTaskRunner implements ResultCallback, Closeable, Runnable {

    private final ExecutorService executor;

    private final RepairJobSettings configModel;
    private final QueueTableModel tableModel;

    private AudioFileItem currentItem;

    private volatile Thread runnerThread;
    private volatile boolean running;

    // Added by the runner thread, removed by the jobs' threads and copied by close.
    private CopyOnWriteArrayList<Closeable> activeTasks;
    private Semaphore permits;

    private ProcessingManager processController;
    private CountDownLatch doneLatch;
    private volatile LatchWaiter monitorTask;

    public BatchTaskRunner(ExecutorService executorService, QueueTableModel tableModel, RepairJobSettings configModel, int checkedThreadPoolSize, ProcessingManager processController) {
        executor = executorService;
        this.tableModel = tableModel;
        this.configModel = configModel;
        this.processController = processController;
        // lists
        activeTasks = new CopyOnWriteArrayList<>();
        permits = new Semaphore(checkedThreadPoolSize);
        running = true;
    }

    @Override
    public void run() {
        // current thread
        runnerThread = Thread.currentThread();
        // latch count equals the pending items in the table model
        doneLatch = new CountDownLatch(countPendingItems());
        monitorTask = new LatchWaiter(processController, doneLatch);
        // execute latch thread
        executor.submit(monitorTask);
        // process all items
        for (int index = 0; index < tableModel.getRowCount() && running; index++) {
            try {
                currentItem = tableModel.getItem(index);
                // check if pending and submit to executor service
                if (currentItem.getState() == ItemState.PENDING) {
                    // This blocks until a running job finishes. Running is checked again
                    // afterwards because close may have been called during the wait.
                    permits.acquire();
                    if (running) {
                        // Each job gets its own copy of the settings.
                        RepairJob task = new RepairJob(currentItem, configModel.copy(), this);
                        activeTasks.add(task);
                        executor.submit(task);
                    }
                }
            } catch (InterruptedException ex) {
                close();
                return;
            }
        }
        // A runner closed before its waiter was set closes the waiter here.
        if (!running) {
            monitorTask.close();
        }
    }

    private int countPendingItems() {
        int numberTasks = 0;
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if (tableModel.getItem(i).getState() == ItemState.PENDING) {
                numberTasks++;
            }
        }
        return numberTasks;
    }

    @Override
    public synchronized void onResult(RepairJob task) {
        activeTasks.remove(task);
        permits.release();
        doneLatch.countDown();
    }

    @Override
    public void close() {
        running = false;
        // cancel all active tasks
        for (Closeable closeableTask : new ArrayList<>(activeTasks)) {
            try {
                closeableTask.close();
            } catch (IOException ex) {
                // ignored
            }
        }
        // The interrupt wakes the runner if it is blocked in acquire. Run then calls close again
        // and returns. A runner that has not started yet has neither thread nor monitor.
        if (runnerThread != null) {
            runnerThread.interrupt();
        }
        // close the latch monitor
        if (monitorTask != null) {
            monitorTask.close();
        }
    }
}
