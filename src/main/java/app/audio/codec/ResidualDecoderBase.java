package app.audio.codec;

import java.io.IOException;

/**
 * Reads the residual of a predicted FLAC subframe into a buffer, keeping the partition values it
 * read in riceParameters.
 */
public abstract class ResidualDecoderBase {

    protected final RiceParameters riceParameters = new RiceParameters();

    abstract void readResiduals(BitReader stream, int predOrder, int partitionOrder, FrameHeader frameHeader,
            int[] buffer) throws IOException;
}
