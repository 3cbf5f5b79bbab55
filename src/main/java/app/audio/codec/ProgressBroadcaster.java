package app.audio.codec;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Used to manage many ProgressListener objects.
 *
 */
class ProgressBroadcaster implements ProgressListener {

    /**
     * As a set, it ignores a listener added twice, and the order of notification is unspecified.
     */
    private final HashSet listeners;

    /**
     * Creates a new ProgressBroadcaster.
     */
    public ProgressBroadcaster() {
        listeners = new HashSet<>();
    }

    /**
     * Adds the passed ProgressListener to the set of listeners.
     *
     * @param newListener The ProgressListener to add.
     */
    public void addListener(ProgressListener newListener) {
        synchronized (listeners) {
            listeners.add(newListener);
        }
    }

    /**
     * Sends the passed ProgressInfo to all listening ProgressListeners.
     *
     * @param info ProgressInfo to be sent out to ProgressListeners.
     */
    @Override
    public void notifyInfo(ProgressInfo info) {
        // The lock is held during callbacks; a listener that adds a listener from inside a
        // callback would change the set mid-iteration and cause ConcurrentModificationException.
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((ProgressListener) it.next())
                        .notifyInfo(info);
            }
        }
    }

    /**
     * Sends the passed ByteStore to all listening ProgressListeners.
     *
     * @param chunk ByteStore chunk to be sent to ProgressListeners.
     */
    @Override
    public void notifyPcm(ByteStore chunk) {
        synchronized (listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((ProgressListener) it.next())
                        .notifyPcm(chunk);
            }
        }
    }

    /**
     * Determines if the set of listeners contains any entries.
     *
     * @return true if the listener set contains zero objects, false otherwise.
     */
    public boolean isEmpty() {
        return listeners.size() == 0;
    }
}
