package app.audio.codec;

import java.nio.ByteBuffer;

/**
 * The sound information that can be retrieved from the audio file.
 */
public class AudioStreamInfo implements AudioInfo {

    private final BitDepth bitDepth; // format of the sample data
    private final int channels; // number of interleaved channels (1 = mono, 2 = stereo, ...)
    private final int sampleRate; // sample rate
    private final int sampleCount;


    /**
     * Create new stream info with the given sound properties.
     *
     * @param sampleRate     - sample rate ( 44100, 96000 , ...)
     * @param sampleCount    - number of samples per channel
     * @param channels       - number of channels
     * @param bitDepth       - format of the sample data
     */
    AudioStreamInfo(int sampleRate, int sampleCount, int channels, BitDepth bitDepth) {
        this.sampleRate = sampleRate;
        this.sampleCount = sampleCount;
        this.channels = channels;
        this.bitDepth = bitDepth;
    }

    @Override
    public int getSampleRate(){
        return this.sampleRate;
    }

    @Override
    public BitDepth getBitDepth(){
        return this.bitDepth;
    }

    @Override
    public int getBytesPerSecond(){
        // Bytes per second of audio rather than per frame: sample width times channels times rate,
        // e.g. 2 × 2 × 44100 = 176400.
        return this.getBitDepth().getBytes() * this.getChannels() * this.getSampleRate();
    }

    @Override
    public int getChannels(){
        return this.channels;
    }

    @Override
    public Encoding getEncoding(){
        return Encoding.NONE;
    }

    @Override
    public int getDurationSeconds() {
        // Whole seconds, rounded down: 1,764,000 bytes at 176400 per second gives 10. Width,
        // channels and rate must be non-zero or the division throws.
        return (int) (this.getTotalBytes() / this.getBytesPerSecond());
    }

    @Override
    public long getTotalBytes() {
        // Sample count is per channel, so it is scaled by channels and sample width, e.g. 441000 ×
        // 2 × 2 = 1,764,000.
        return (long) this.sampleCount * this.channels * this.getBitDepth().getBytes();
    }

    @Override
    public String getName() {
        return "NoTrackName";
    }

    @Override
    public int getPrefixSize() {
        return -1;
    }

    @Override
    public AudioFileType getFileType(){
        return AudioFileType.ALAC;
    }

    public ByteBuffer getEmptyBuffer(){
        // A new zero-capacity buffer on every call; this info carries no sample data.
        return ByteBuffer.allocate(0 );
    }

    @Override
    public Object getBuffer() {
        return getEmptyBuffer();
    }
}
