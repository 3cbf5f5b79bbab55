package app.audio.codec;

import java.io.IOException;

/**
 * This class implements the FLAC application metadata block protocol.
 */
public class ApplicationMetadataBlock extends MetadataBlock {
    private byte[] applicationId = new byte[4];
    private byte[] applicationData;

    /**
     * Creates an {@link ApplicationMetadataBlock} by reading the bitstream.
     * @param stream The stream to read from.
     * @param length The number of bytes to read from the stream.
     * @param lastBit True if and only if this is the last metadata block.
     * @throws IOException When reading from the stream fails.
     */
    public ApplicationMetadataBlock(BitReader stream, int length, boolean lastBit) throws IOException {
        super(lastBit, length);
        
        stream.readBytes(applicationId, 4);
        
        if((length = (length - 4)) > 0) {
            applicationData = new byte[length];
            stream.readBytes(applicationData, length);
        }
    }
}
