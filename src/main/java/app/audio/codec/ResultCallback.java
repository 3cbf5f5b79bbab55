package app.audio.codec;

/**
 * Callback that receives a repair job.
 */
public interface ResultCallback {

    /**
     * Called with a repair job.
     *
     * @param job repair job
     */
    public void onResult(RepairJob job);

}
