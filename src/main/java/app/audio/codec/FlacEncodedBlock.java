package app.audio.codec;

import java.nio.ByteBuffer;

/**
 * This class implements a partial flac block that holds the four marker characters read from a buffer.
 */
public class FlacEncodedBlock extends HeaderBlock {
    
    @Length(length = 4)
    private final char[] magic = new char[4];
    private final RiceParameters riceParameters;
    private final ScratchBuffer scratch = new ScratchBuffer();

    /**
     * Creates an empty flac block. Intended to be filled up by calling
     * {@link #writeTo(ByteBuffer)}
     */
    public FlacEncodedBlock() {
        riceParameters = new RiceParameters();
    }

    /**
     * Return the {@link RiceParameters} object of this block.
     * @return The rice parameters object.
     */
    public RiceParameters getRiceParameters() {
        return riceParameters;
    }
    
    /**
     * Retrieve the associated {@link ScratchBuffer}.
     * @return The {@link ScratchBuffer} of this block.
     */
    public ScratchBuffer getScratch(){
        return scratch;
    }
    
    /**
     * Reads the four marker characters of the {@link FlacEncodedBlock} from the buffer.
     * @param buffer A ByteBuffer assumed to contain at least 4 bytes for valid parsing.
     */
    @Override
    public void writeTo(ByteBuffer buffer){
        for(int i = 0; i < 4; i++){
            magic[i] = (char)buffer.get();
        }
    }
}
