package app.audio.codec;

import java.nio.ByteBuffer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;

/**
 * Represents information concerning the contents of an audio file taken
 * from an AudioFormat and a task computing the total number of bytes.
 *
 */
class Mp3StreamInfo implements AudioInfo {

    private AudioFormat format;
    private FutureTask<Long> totalBytesTask;

    public Mp3StreamInfo(AudioFormat audioFormat, FutureTask<Long> totalTrackBytesTask) {
        format = audioFormat;
        totalBytesTask = totalTrackBytesTask;
    }

    @Override
    public int getSampleRate() {
        // The float rate is truncated to an int, so 44100.0 becomes 44100.
        return (int) format.getSampleRate();
    }

    @Override
    public BitDepth getBitDepth() {
        return BitDepth.fromBits(format.getSampleSizeInBits());
    }

    @Override
    public int getBytesPerSecond() {
        // Bytes per second: 44100 * 2 channels * 2 bytes = 176,400.
        return getSampleRate() * getChannels() * getBitDepth().getBytes();
    }

    @Override
    public int getChannels() {
        return format.getChannels();
    }

    @Override
    public Encoding getEncoding() {
        return Encoding.NONE;
    }

    @Override
    public int getDurationSeconds() {
        // Whole seconds: 1,764,000 /
        // 176,400 = 10.
        return (int) (getTotalBytes() / getBytesPerSecond());
    }

    @Override
    public long getTotalBytes() {
        try {
            // This blocks until the counting task finishes; if the wait is interrupted or the task
            // fails or was cancelled by close, it logs the error and reports 0 bytes; an interrupt
            // is kept for the caller.
            return totalBytesTask.get();
        } catch (InterruptedException | ExecutionException | CancellationException ex) {
            Logger.getLogger(Mp3StreamInfo.class.getName()).log(Level.SEVERE, null, ex);
            if (ex instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
    }

    @Override
    public String getName() {
        return "No name";
    }

    @Override
    public int getPrefixSize() {
        return 0;
    }

    @Override
    public AudioFileType getFileType() {
        return AudioFileType.MP3;
    }

    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }

    @Override
    public Object getBuffer() {
        return getEmptyBuffer();
    }
}
