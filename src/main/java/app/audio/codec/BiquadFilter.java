/*
 * Applies one of three fixed second-order IIR filters (low pass, high pass, high shelf) to blocks
 * of samples. The constructor derives normalized coefficients for all three from the sample rate.
 * process runs the chosen filter over a block and carries its input and output history across
 * calls until reset clears it.
 */
package app.audio.codec;

public class BiquadFilter{

    /**
     * One row per filter index 0 to 2, and only columns 1 to 5 are used: b0, b1, b2, a1 and a2,
     * each divided by a0.
     */
    private final double[][] coefficients;
    /**
     * Slots 0 to 2 hold the last three inputs, oldest first, and this history is shared by all
     * three filter indices.
     */
    private final double[] inputHistory;
    private final double[] outputHistory;
    
    public BiquadFilter(int sampleRate) {
        this.coefficients = new double[3][8];
        this.inputHistory = new double[4];
        this.outputHistory = new double[4];
        initCoefficients(sampleRate);
        reset();
    }
    
    /**
     * Final, so a subclass cannot change what the constructor runs.
     */
    public final void reset() {
        for (int j = 0; j < 4; j++) {
            outputHistory[j] = inputHistory[j] = 0.0;
        }
    }

    private void initCoefficients(final int sampleRate) {
        // Low Pass Filter
        int filter = 0;
        double cutoffFreq = 3183;
        double q = 1 / Math.sqrt(2);
        // At 44100 Hz, w0 = 2π·3183/44100 ≈ 0.4535 rad, which gives alpha ≈ 0.310 and a normalized
        // b0 ≈ 0.0505/1.310 ≈ 0.0385.
        double w0 = ((2 * Math.PI) * cutoffFreq) / sampleRate;
        double alpha = Math.sin(w0) / (2 * q);
        
        double b0 = (1 - Math.cos(w0)) / 2;
        double b1 = 1 - Math.cos(w0);
        double b2 = (1 - Math.cos(w0)) / 2;
        double a0 = 1 + alpha;
        double a1 = -(2 * Math.cos(w0));
        double a2 = 1 - alpha;
        
        this.coefficients[filter][1] = b0 / a0;
        this.coefficients[filter][2] = b1 / a0;
        this.coefficients[filter][3] = b2 / a0;
        this.coefficients[filter][4] = a1 / a0;
        this.coefficients[filter][5] = a2 / a0;
        
        // High Pass Filter
        filter = 1;
        cutoffFreq = 4500;
        q = 1 / Math.sqrt(2);
        w0 = ((2 * Math.PI) * cutoffFreq) / sampleRate;
        alpha = Math.sin(w0) / (2 * q);
        
        b0 = (1 + Math.cos(w0)) / 2;
        b1 = -(1 + Math.cos(w0));
        b2 = (1 + Math.cos(w0)) / 2;
        a0 = 1 + alpha;
        a1 = -(2 * Math.cos(w0));
        a2 = 1 - alpha;
        
        this.coefficients[filter][1] = b0 / a0;
        this.coefficients[filter][2] = b1 / a0;
        this.coefficients[filter][3] = b2 / a0;
        this.coefficients[filter][4] = a1 / a0;
        this.coefficients[filter][5] = a2 / a0;
        
        // High Shelf Filter
        filter = 2;
        cutoffFreq = 6897;
        q = 0.4;
        final double gain = -0.25;
        w0 = ((2 * Math.PI) * cutoffFreq) / sampleRate;
        // With gain -0.25, a = 10^-0.25 ≈ 0.562.
        final double a = Math.pow(10, gain);
        alpha = (Math.sin(w0) / 2) * Math.sqrt( (a + 1 / a) * ( (1 / q) - 1) + 2 );
        
        b0 = a * ( (a + 1) + (a - 1) * Math.cos(w0) + 2 * Math.sqrt(a) * alpha );
        b1 = -2 * a * ( (a - 1) + (a + 1) * Math.cos(w0) );
        b2 = a * ( (a + 1) + (a - 1) * Math.cos(w0) - 2 * Math.sqrt(a) * alpha );
        a0 = (a + 1) - (a - 1) * Math.cos(w0) + 2 * Math.sqrt(a) * alpha;
        a1 = 2 * ( (a - 1) - (a + 1) * Math.cos(w0) );
        a2 = (a + 1) - (a - 1) * Math.cos(w0) - 2 * Math.sqrt(a) * alpha;
        
        this.coefficients[filter][1] = b0 / a0;
        this.coefficients[filter][2] = b1 / a0;
        this.coefficients[filter][3] = b2 / a0;
        this.coefficients[filter][4] = a1 / a0;
        this.coefficients[filter][5] = a2 / a0;
    }

    /**
     * filter must be 0 to 2, and nSamples must not exceed the length of either array, or an
     * ArrayIndexOutOfBoundsException follows. Switching filter between calls keeps the history
     * left by the previous filter.
     */
    public void process(int filter, int nSamples, double[] samples, double[] output) {
        for (int i = 0; i < nSamples; i++) {
            inputHistory[0] = inputHistory[1];
            inputHistory[1] = inputHistory[2];
            inputHistory[2] = samples[i];
            
            outputHistory[0] = outputHistory[1];
            outputHistory[1] = outputHistory[2];
            // Direct form I: y[n] = c1·x[n] + c2·x[n-1] + c3·x[n-2] − c4·y[n-1] − c5·y[n-2].
            // samples[i] is read before output[i] is written, so both arguments may be the same
            // array.
            outputHistory[2] = (coefficients[filter][1] * inputHistory[2]) + (coefficients[filter][2] * inputHistory[1]) + (coefficients[filter][3] * inputHistory[0]) -
        			(coefficients[filter][4] * outputHistory[1]) - (coefficients[filter][5] * outputHistory[0]);
            output[i] = outputHistory[2];
        }
    }
}
