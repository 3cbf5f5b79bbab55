/*
 * Measures the peak level of a stereo stream after oversampling it 32 times, while passing each
 * block on unchanged; computeGain turns that peak into a gain that brings it down to 1. Each
 * nextChunk call can only raise the stored peak, so a caller reads computeGain after the stream
 * has been processed and calls resetPeak before measuring a new one.
 */
package app.audio.codec;

public class AutoGainFilter extends BaseAudioStage {

    private final int frameSize = 1024;

    private double[] leftBuffer = new double[frameSize];
    private double[] rightBuffer = new double[frameSize];
    private final double[] leftFiltered = new double[frameSize * 4];
    private final double[] rightFiltered = new double[frameSize * 4];
    /**
     * Sized for 32 outputs per input frame: the first stage fills leftFiltered with framesRead*4
     * samples, and the second expands those by 8 more.
     */
    private final double[] leftOutput = new double[frameSize * 32];
    private final double[] rightOutput = new double[frameSize * 32];

    private final PolyphaseFilterBank upsampler4x = new PolyphaseFilterBank(2);
    private final PolyphaseFilterBank upsampler8x = new PolyphaseFilterBank(3);
    private final FilterType filter;

    private double peakLevel;
    public double gain;

    public AutoGainFilter(FilterType filter) {
        this.filter = filter;
        resetPeak();
    }

    public final void resetPeak() {
        peakLevel = 0;
    }

    /**
     * Example: a peak of 2.5 gives 1/2.5 = 0.4, while a peak of 1 or less gives 1, so quiet
     * signals are never boosted.
     */
    public double computeGain() {
        if (peakLevel > 1) {
            gain = 1.0 / peakLevel;
        } else {
            gain = 1;
        }
        return gain;
    }

    @Override
    public StereoBuffer nextChunk() {

        StereoBuffer readBuffer = readSource(frameSize);
        if (readBuffer instanceof EndOfStream) {
            return readBuffer;
        }

        int framesRead = readBuffer.getLength();
        leftBuffer = readBuffer.getLeftChannel();
        rightBuffer = readBuffer.getRightChannel();

        upsampler4x.filterSamples(0, framesRead, leftBuffer, rightBuffer, leftFiltered, rightFiltered);
        upsampler8x.filterSamples(0, framesRead * 4, leftFiltered, rightFiltered, leftOutput, rightOutput);

        // Track the peak of the filtered signal on both channels
        for (int i = 0; i < framesRead * 32; i++) {

            // The peak carries over between calls until resetPeak, so it covers every block since
            // then.
            if (peakLevel < Math.abs(leftOutput[i])) {
                peakLevel = Math.abs(leftOutput[i]);
            }
            if (peakLevel < Math.abs(rightOutput[i])) {
                peakLevel = Math.abs(rightOutput[i]);
            }

        }

        return readBuffer;
    }

}
