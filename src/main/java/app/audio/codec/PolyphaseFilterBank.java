package app.audio.codec;

/**
 * Upsamples a stereo signal by 2^n: the zero-stuffed signal runs through a Blackman-windowed sinc
 * low-pass, computed as 2^n phases. The last inputs are kept across calls, so blocks join without
 * a seam. With the full bandwidth the filter interpolates: phase 0 gives back the input frames.
 */
public class PolyphaseFilterBank {

    private final int factor;
    private final int taps;
    // phases[p][k] is tap k * factor + p of the prototype filter.
    private final double[][] phases;
    private final double[] leftHistory;
    private final double[] rightHistory;

    /**
     * An interpolating filter with 17 taps per phase and the input's whole bandwidth.
     *
     * @param n the factor is 2^n
     */
    public PolyphaseFilterBank(int n) {
        this(n, 8, 1.0);
    }

    /**
     * @param n the factor is 2^n
     * @param delay the output lags the input by this many input frames; each phase has
     *        2 * delay + 1 taps
     * @param bandwidth the cutoff as a share of the input's Nyquist frequency
     */
    public PolyphaseFilterBank(int n, int delay, double bandwidth) {
        factor = 1 << n;
        taps = 2 * delay + 1;
        phases = new double[factor][taps];
        int centre = factor * delay;
        for (int i = 0; i <= 2 * centre; i++) {
            // Distance from the centre in input frames, scaled to the cutoff.
            double t = bandwidth * (i - centre) / factor;
            double sinc = t == 0 ? 1 : Math.sin(Math.PI * t) / (Math.PI * t);
            double x = Math.PI * (i - centre) / (centre + 1);
            double window = 0.42 + 0.5 * Math.cos(x) + 0.08 * Math.cos(2 * x);
            phases[i % factor][i / factor] = sinc * window;
        }
        // Each phase passes a constant unchanged.
        for (double[] phase : phases) {
            double sum = 0;
            for (double tap : phase) {
                sum += tap;
            }
            for (int k = 0; k < taps; k++) {
                phase[k] /= sum;
            }
        }
        leftHistory = new double[taps - 1];
        rightHistory = new double[taps - 1];
    }

    /**
     * Filters count frames from offset of the inputs into count * 2^n frames of the outputs,
     * starting at offset * 2^n.
     */
    public void filterSamples(int offset, int count, double[] inL, double[] inR, double[] outL,
            double[] outR) {
        filterChannel(offset, count, inL, outL, leftHistory);
        filterChannel(offset, count, inR, outR, rightHistory);
    }

    private void filterChannel(int offset, int count, double[] in, double[] out, double[] history) {
        int kept = history.length;
        // The kept inputs, oldest first, then this block: input m - k is extended[kept + m - k].
        double[] extended = new double[kept + count];
        System.arraycopy(history, 0, extended, 0, kept);
        System.arraycopy(in, offset, extended, kept, count);
        for (int m = 0; m < count; m++) {
            for (int p = 0; p < factor; p++) {
                double[] phase = phases[p];
                double sum = 0;
                for (int k = 0; k < taps; k++) {
                    sum += phase[k] * extended[kept + m - k];
                }
                out[(offset + m) * factor + p] = sum;
            }
        }
        System.arraycopy(extended, count, history, 0, kept);
    }
}
