/*
 * Holds a snapshot of another AudioInfo, taken once in the constructor. A stage can change the
 * sample rate, bytes per second, duration and total bytes of its own output. Channels, bit depth,
 * encoding, name, prefix size, file type and buffer stay as copied.
 */
package app.audio.codec;

/**
 * A copy of an AudioInfo whose values a stage can change for its own output.
 */
public class AudioInfoCopy<T> implements AudioInfo<T> {

    private int sampleRate;
    private final BitDepth bitDepth;
    private int bytesPerSecond;
    private final int channels;
    private final Encoding encoding;
    private int durationSeconds;
    private long totalBytes;
    private final String name;
    private final int prefixSize;
    private final AudioFileType fileType;
    private final T buffer;

    /**
     * Later changes to the source don't show here; the buffer is the object the source returned,
     * held without copying.
     */
    public AudioInfoCopy(AudioInfo<T> source) {
        sampleRate = source.getSampleRate();
        bitDepth = source.getBitDepth();
        bytesPerSecond = source.getBytesPerSecond();
        channels = source.getChannels();
        encoding = source.getEncoding();
        durationSeconds = source.getDurationSeconds();
        totalBytes = source.getTotalBytes();
        name = source.getName();
        prefixSize = source.getPrefixSize();
        fileType = source.getFileType();
        buffer = source.getBuffer();
    }

    @Override
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Each setter changes only its own value: halving a 16-bit stereo rate from 44100 to 22050
     * also needs setBytesPerSecond(88200), with duration and total bytes set to match.
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public BitDepth getBitDepth() {
        return bitDepth;
    }

    @Override
    public int getBytesPerSecond() {
        return bytesPerSecond;
    }

    public void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public int getChannels() {
        return channels;
    }

    @Override
    public Encoding getEncoding() {
        return encoding;
    }

    @Override
    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getPrefixSize() {
        return prefixSize;
    }

    @Override
    public AudioFileType getFileType() {
        return fileType;
    }

    @Override
    public T getBuffer() {
        return buffer;
    }
}
