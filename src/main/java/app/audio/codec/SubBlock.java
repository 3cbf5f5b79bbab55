package app.audio.codec;

import java.io.IOException;

/**
 * One track of a FLAC cue sheet (EncodedBlock): its offset in samples, number, ISRC, type and
 * pre-emphasis flags, and its index points (offset and number each).
 */
public class SubBlock {

    protected final long offset;
    protected final int number;
    protected final byte[] isrc = new byte[12];
    protected final boolean audio;
    protected final boolean preEmphasis;
    protected final long[] indexOffsets;
    protected final int[] indexNumbers;

    public SubBlock(BitReader reader) throws IOException {
        offset = reader.readLong(64);
        number = reader.readBits(8);
        reader.readBytes(isrc, 12);
        // The type bit is 0 for audio.
        audio = reader.readBits(1) == 0;
        preEmphasis = reader.readBits(1) != 0;
        reader.skipBits(6 + 13 * 8);

        int indexCount = reader.readBits(8);
        indexOffsets = new long[indexCount];
        indexNumbers = new int[indexCount];
        for (int i = 0; i < indexCount; i++) {
            indexOffsets[i] = reader.readLong(64);
            indexNumbers[i] = reader.readBits(8);
            reader.skipBits(3 * 8);
        }
    }
}
