package app.audio.codec;

import java.util.Arrays;

/**
 * The filter stage: renders the stream at twice its rate (44.1 kHz to 88.2 kHz) through a
 * windowed-sinc low-pass FIR that passes up to 95 % of the input's Nyquist frequency; FIRSLOW
 * uses the longer filter with the steeper slope. The filter's delay is taken off, so the output
 * lines up with the input and is exactly twice as long.
 */
public class ResampleStep extends BaseAudioStage {

    private static final int BLOCK_SIZE = 1024;
    private static final double BANDWIDTH = 0.95;

    private final PolyphaseFilterBank filter;
    // Input frames the filter lags by: 129 taps for FIR, 513 for FIRSLOW.
    private final int delay;
    private int framesToSkip;
    private boolean flushed = false;

    public ResampleStep(FilterType filterType) {
        delay = filterType == FilterType.FIRSLOW ? 128 : 32;
        framesToSkip = delay;
        filter = new PolyphaseFilterBank(1, delay, BANDWIDTH);
    }

    @Override
    public StereoBuffer nextChunk() {
        StereoBuffer input = readSource(BLOCK_SIZE);
        if (input instanceof EndOfStream) {
            if (flushed) {
                return input;
            }
            // Zeros push the last frames of the stream through the filter's delay.
            flushed = true;
            input = new StereoBuffer(new double[delay], new double[delay]);
        }
        int frames = input.getLength();
        double[] left = new double[2 * frames];
        double[] right = new double[2 * frames];
        filter.filterSamples(0, frames, input.getLeftChannel(), input.getRightChannel(), left, right);
        // The outputs before the first input frame has come through are dropped.
        int skip = Math.min(framesToSkip, frames);
        framesToSkip -= skip;
        return new StereoBuffer(Arrays.copyOfRange(left, 2 * skip, 2 * frames),
                Arrays.copyOfRange(right, 2 * skip, 2 * frames));
    }

    @Override
    public AudioInfo getInfo() {
        AudioInfo sourceInfo = getContext();
        AudioInfoCopy info = new AudioInfoCopy<>(sourceInfo);
        info.setSampleRate(sourceInfo.getSampleRate() * 2);
        info.setBytesPerSecond(sourceInfo.getBytesPerSecond() * 2);
        info.setTotalBytes(sourceInfo.getTotalBytes() * 2);
        return info;
    }
}
