package app.audio.codec;

/**
 * Receives progress reports and decoded PCM chunks.
 */
public interface ProgressListener {

    public void notifyInfo(ProgressInfo info);

    public void notifyPcm(ByteStore chunk);
}
