/*
 * Lazily created single instance that runs one batch job over the rows of a queue table on a
 * cached thread pool. It keeps a state of STOPPED, RUNNING, PAUSED or STOPPING and passes every
 * change to registered listeners. setTableModel must come before start, since without a table
 * model start neither resets rows nor runs a job. start submits one BatchTaskRunner with a clamped
 * thread count; stop closes it and steps every row back before returning to STOPPED.
 */
package app.audio.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProcessingManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ProcessingManager instance;

    private static final Object LOCK = new Object();

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxThreads = cpuCount;

    private com.ixtavik.audiorepairengine.gui.main.QueueTableModel tableModel;
    private ArrayList<ProcessingStateListener> listeners;

    private ControllerState state = ControllerState.STOPPED;
    private ExecutorService executor;

    private BatchTaskRunner currentJob;

    private ProcessingManager() {
	listeners = new ArrayList<>();
	// A cached pool makes threads as needed; the thread count chosen in start goes to the runner
	// instead.
	executor = Executors.newCachedThreadPool();
    }

    public static ProcessingManager getInstance() {
	if (instance == null) {
	    synchronized (LOCK) {
		if (instance == null) {
		    instance = new ProcessingManager();
		}
	    }
	}
	return instance;
    }

    public void setTableModel(com.ixtavik.audiorepairengine.gui.main.QueueTableModel tableModel) {
	this.tableModel = tableModel;
    }

    public void setProgressListener(Marker progressListener) {
    }

    /**
     * Offers 1 up to the processor count, e.g. 1 to 8 on eight processors.
     */
    public List<Integer> getThreadCounts() {
	ArrayList<Integer> threadCounts = new ArrayList<Integer>(cpuCount);

	for (int i = 1; i <= maxThreads; i++) {
	    threadCounts.add(i);
	}
	return threadCounts;
    }

    public ControllerState getState() {
	return state;
    }

    private synchronized void setState(ControllerState currentState) {
	state = currentState;
	for (ProcessingStateListener listener : listeners) {
	    listener.onProcessingStateChanged(currentState);
	}
	// Wakes any thread waiting on this instance's monitor so it can read the new state.
	notifyAll();
    }

    public synchronized void start(com.ixtavik.audiorepairengine.gui.main.RepairJobSettings configModel, int threadPoolSize) {
	// Clamps the request to 1 through maxThreads: 0 becomes 1, and 16 on eight processors becomes
	// 8.
	int checkedThreadPoolSize = Math.min(threadPoolSize, maxThreads);
	checkedThreadPoolSize = checkedThreadPoolSize < 1 ? 1 : checkedThreadPoolSize;
	resetRows();
	// A job starts only when a table model is set and nothing is running; rows are reset either
	// way, once a table model is set.
	if (tableModel != null && state == ControllerState.STOPPED) {
	    setState(ControllerState.RUNNING);
	    currentJob = new BatchTaskRunner(executor, tableModel, configModel, checkedThreadPoolSize,
		    this);
	    executor.submit(currentJob);
	}
    }

    public synchronized void pause() {
	setState(ControllerState.PAUSED);
    }

    public void resume() {
	setState(ControllerState.RUNNING);
    }

    public synchronized void stop() {
	setState(ControllerState.STOPPING);
	// currentJob is null when start has not yet run a job.
	if (currentJob != null) {
	    currentJob.close();
	}
	resetRows();
	setState(ControllerState.STOPPED);
    }

    /**
     * Does nothing while no table model is set.
     */
    private void resetRows() {
	for (int i = 0; tableModel != null && i < tableModel.getRowCount(); i++) {
	    tableModel.getItem(i).stepBack();
	}
    }

    public void addStateListener(ProcessingStateListener stateListener) {
	listeners.add(stateListener);
    }

}
