/*
 * Parses a metadata block body from a bit reader, in order: a catalog number, a lead-in sample
 * count, a disc flag, then a counted list of sub-blocks.
 */
package app.audio.codec;

import java.io.IOException;

public class EncodedBlock extends MetadataBlock {


    protected byte[] mediaCatalogNumber;
    protected long leadInSamples;
    protected boolean compactDisc;

    protected int subBlockCount = 0;
    protected SubBlock[] subBlocks;



    public EncodedBlock(BitReader reader, int length, boolean isLast) throws IOException {
        super(isLast, length);

        compactDisc = false;
        leadInSamples = 0;
        mediaCatalogNumber = new byte[129];

        reader.readBytes(mediaCatalogNumber, 128);
        leadInSamples = reader.readLong(64);
        compactDisc = (reader.readBits(1) != 0);
        // Skips 2071 bits so the reader sits at the 8-bit sub-block count.
        reader.skipBits(2071);

        subBlockCount = reader.readBits(8);

        // With a count of zero, subBlocks stays null rather than an empty array.
        if ( subBlockCount > 0 ) {
            subBlocks = new SubBlock[subBlockCount];

            for ( int i = 0; i < subBlockCount; i ++ ) {
                subBlocks[i] = new SubBlock(reader);
            }
        }
    }

}
