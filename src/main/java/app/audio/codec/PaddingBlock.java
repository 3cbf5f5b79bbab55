package app.audio.codec;

import java.io.IOException;

/**
 * This class implements the FLAC padding metadata block protocol.
 */
public class PaddingBlock extends MetadataBlock {

    /**
     * Creates a {@link PaddingBlock} by reading the bitstream.
     * @param stream The stream to read the padding from.
     * @param length The number of bytes to read.
     * @param last True if and only if this block is the last one in its metadata section.
     * @throws IOException When reading from the stream fails.
     */
    public PaddingBlock(BitReader stream, int length, boolean last) throws IOException {
        super(last, length);
        
        stream.readBytes(null, length);
    }

    @Override
    public String toString() {
        return "Padding (Length=" + length + ") last =" + last;
    }
    
}
