package app.audio.codec;

/**
 * What a decoder or a stage tells of its audio: one name per concept for every implementor.
 *
 * @param <T> type of the data buffer the info carries (header or tag bytes)
 */
public interface AudioInfo<T> {

    int getSampleRate();

    BitDepth getBitDepth();

    /** Bytes of audio per second: sample width times channels times rate. */
    int getBytesPerSecond();

    int getChannels();

    Encoding getEncoding();

    /** Whole seconds of audio, rounded down. */
    int getDurationSeconds();

    /** Bytes of sample data. */
    long getTotalBytes();

    String getName();

    /** Bytes that stand before the sample data. */
    int getPrefixSize();

    AudioFileType getFileType();

    T getBuffer();
}
