/*
 * Describes PCM audio from a sample size, channel count, rate and duration in seconds. Byte rate
 * and total bytes are derived from these values, while the name, prefix size, encoding and empty
 * buffer are fixed.
 */
package app.audio.codec;

import java.nio.ByteBuffer;

class PcmInfo implements AudioInfo {

    private final int sampleRate;
    private final BitDepth bitDepth;
    private final int channels;
    private final double trackDuration;

    public PcmInfo(int sampleSize, int channels, int sampleRate, double trackDuration) {

        // A sample size missing from BitDepth becomes UNKNOWN, which makes the byte rate and total
        // bytes 0.
        this.bitDepth = BitDepth.fromBits(sampleSize);
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.trackDuration = trackDuration;

    }


    @Override
    public int getSampleRate(){

        return sampleRate;
    }

    @Override
    public BitDepth getBitDepth(){

        return bitDepth;
    }

    @Override
    public int getBytesPerSecond(){
        return getChannels() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannels(){

        return channels;
    }

    @Override
    public Encoding getEncoding() { return Encoding.NONE; }

    @Override
    public int getDurationSeconds(){
        // Truncates toward zero, so 3.9 seconds reports 3.
        return (int) trackDuration;
    }

    @Override
    public long getTotalBytes(){
        // For example, 2.5 s of 16-bit stereo at 44100 Hz gives 2.5 * 176400 = 441000 bytes.
        return (long) (trackDuration * getBytesPerSecond());
    }

    @Override
    public String getName(){
        return "No Name";
    }

    @Override
    public int getPrefixSize(){
        return 0;
    }


    @Override
    public AudioFileType getFileType() {
        return AudioFileType.AAC;
    }


    public ByteBuffer getEmptyBuffer() {
        return ByteBuffer.allocate(0);
    }


    @Override
    public Object getBuffer() {
        return getEmptyBuffer();
    }


}
