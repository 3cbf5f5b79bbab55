/*
 * Halves the sample rate of an upstream stereo stage by keeping every second frame of each
 * 1024-frame block. Its metadata reports the rate, byte rate and total bytes halved.
 */
package app.audio.codec;

public class HalfRateResampler extends BaseAudioStage {

    private final int blockSize;

    public HalfRateResampler() {
        blockSize = 1024;
    }

    @Override
    public StereoBuffer nextChunk() {
        int n = 0; // read index into the input channels
        final int subSample = 2;

        StereoBuffer inputBuffer = readSource(blockSize);

        // End-of-stream markers pass through unchanged so downstream stages see the end.
        if ( inputBuffer instanceof EndOfStream ) {
            return inputBuffer;
        }

        int framesRead = inputBuffer.getLength();

        double [] leftBuffer = inputBuffer.getLeftChannel();
        double [] rightBuffer = inputBuffer.getRightChannel();

        // An odd frame count drops the last frame, so 1023 frames yield 511 outputs taken from
        // indices 0, 2, ..., 1020.
        double [] rightSub = new double[framesRead / subSample];
        double [] leftSub = new double[framesRead / subSample];

        for ( int i = 0; i < framesRead / subSample; i++) {
            leftSub[i] = leftBuffer[n];
            rightSub[i] = rightBuffer[n];
            n += subSample;
        }

        return new StereoBuffer(leftSub, rightSub);
    }

    @Override
    public AudioInfo getInfo() {
        AudioInfo sourceMetaData = getContext();

        // Starts from a copy of the upstream info so only the three rate-dependent values change.
        AudioInfoCopy infoCopy = new AudioInfoCopy<>(sourceMetaData);
        infoCopy.setSampleRate(sourceMetaData.getSampleRate() / 2);
        infoCopy.setBytesPerSecond(sourceMetaData.getBytesPerSecond() / 2);
        infoCopy.setTotalBytes(sourceMetaData.getTotalBytes() / 2);

        return infoCopy;
    }
}
