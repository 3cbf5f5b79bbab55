package app.audio.codec;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import java.io.Closeable;
import java.util.ArrayList;

/**
 * Runs the repair task and then the export task for one item, in that order.
 */
public class RepairJob implements Closeable, Runnable {
    private ResultCallback listener;

    // references to inner elements
    private final AudioFileItem target;
    private final ArrayList<StepTask> tasks;
    private volatile Thread worker;
    private volatile boolean running;

    //-------------------------------------------------- Construction ---------------------------------------------------

    public RepairJob(AudioFileItem item, RepairJobSettings config, ResultCallback taskCallback){
        target = item;
        listener = taskCallback;
        tasks = new ArrayList<>();
        running = true;

        // create the tasks so we can call them later.
        tasks.add(new AudioRepairTask(item,config));
        tasks.add(new AudioExportTask(item,config));
    }

    @Override
    public void run() {
        worker = Thread.currentThread();

        try{
            // execute all tasks in order while the job is running
            for(StepTask currentTask : tasks)
                if(running) currentTask.process();
        }catch (Exception e){
            // Any exception marks the item as failed and skips the remaining tasks.
            target.setState(ItemState.ERROR);
        }finally {
            // notify the listener that we're done, unless close already has.
            synchronized (this) {
                if (listener != null) listener.onResult(this);
                listener = null;
            }
        }
    }

    @Override
    public synchronized void close() {
        // Cleared first so run starts no further task once closing begins.
        running = false;

        // close the tasks
        for(StepTask task : tasks) task.close();
        // notify the listener that this runner is done, unless run or an earlier close has
        if (listener != null) listener.onResult(this);
        // stop the thread, once run has started on one
        if (worker != null) worker.interrupt();
        // drop the reference to the listener
        listener = null;
    }
}
