package app.audio.codec;

/**
 * The de-emphasis stage: lowers the treble of each channel along the 50/15 µs de-emphasis curve
 * (BiquadFilter's high shelf, -10 dB above about 10 kHz, the bass unchanged) and tells how much
 * of the stream it has filtered.
 */
public class FadeOutStep extends BaseAudioStage {

    // BiquadFilter's high shelf at 6897 Hz, midway between the 3183 Hz and 10610 Hz corners.
    private static final int DE_EMPHASIS = 2;
    private static final int BLOCK_SIZE = 1024;

    private BiquadFilter leftFilter;
    private BiquadFilter rightFilter;
    private long framesFiltered;

    @Override
    public void prepare() {
        leftFilter = new BiquadFilter(getContext().getSampleRate());
        rightFilter = new BiquadFilter(getContext().getSampleRate());
        framesFiltered = 0;
    }

    @Override
    public StereoBuffer nextChunk() {
        StereoBuffer block = readSource(BLOCK_SIZE);
        if (block instanceof EndOfStream) {
            return block;
        }
        int frames = block.getLength();
        leftFilter.process(DE_EMPHASIS, frames, block.getLeftChannel(), block.getLeftChannel());
        rightFilter.process(DE_EMPHASIS, frames, block.getRightChannel(), block.getRightChannel());
        framesFiltered += frames;
        return block;
    }

    /**
     * @return the share of the stream filtered so far, in percent
     */
    public int getProgressValue() {
        AudioInfo info = getContext();
        if (info.getTotalBytes() <= 0) {
            return 100;
        }
        return (int) (framesFiltered * info.getChannels() * info.getBitDepth().getBytes() * 100
                / info.getTotalBytes());
    }
}
