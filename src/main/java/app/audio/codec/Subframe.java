package app.audio.codec;

/**
 * One channel's part of a FLAC frame. wastedBits is the number of low zero bits cut from every
 * sample before coding.
 */
public abstract class Subframe {

    protected final int wastedBits;

    public Subframe(FrameHeader header, int wastedBits) {
        this.wastedBits = wastedBits;
    }
}
