package app.audio.codec;

import java.io.InputStream;

/**
 * Stand-in for the handle of the native ALAC decoder, which can't be had (see AlacNative): the
 * stream's format as ffprobe reports it and the ffmpeg process that pipes its samples.
 */
public class DecoderHandle {

    final int bitsPerSample;
    final int channels;
    final int sampleCount;
    final int sampleRate;
    final Process process;
    final InputStream pcm;
    long bytesLeft;

    DecoderHandle(int bitsPerSample, int channels, int sampleCount, int sampleRate, Process process) {
        this.bitsPerSample = bitsPerSample;
        this.channels = channels;
        this.sampleCount = sampleCount;
        this.sampleRate = sampleRate;
        this.process = process;
        this.pcm = process.getInputStream();
        this.bytesLeft = (long) sampleCount * channels * ((bitsPerSample + 7) / 8);
    }
}
