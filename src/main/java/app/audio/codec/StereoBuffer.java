/*
 * Holds paired left and right sample arrays for one block of stereo audio.
 */
package app.audio.codec;

import java.util.Arrays;

public class StereoBuffer {

    private final double [] rightChannel;
    private final double [] leftChannel;

    public StereoBuffer(double [] leftChannel, double [] rightChannel, int length ) {

        // Copies only the first length samples of each channel, so later changes to the source
        // arrays don't show here. A length beyond an array's size pads with 0.0.
        this(
                Arrays.copyOfRange(leftChannel,0, length),
                Arrays.copyOfRange(rightChannel, 0, length)
        );

    }

    public StereoBuffer(double [] leftChannel, double [] rightChannel ) {

        this.rightChannel = rightChannel;
        this.leftChannel = leftChannel;
    }

    public double [] getRightChannel() {
        return rightChannel;
    }

    public double [] getLeftChannel() {
        return leftChannel;
    }


    public double getRightSample( int index ) {
        return rightChannel[index];
    }

    public double getLeftSample( int index ) {
        return leftChannel[index];
    }


    /**
     * Length comes from the right channel alone, so both arrays are expected to be the same size.
     */
    public int getLength() {
        return rightChannel.length;
    }
}
