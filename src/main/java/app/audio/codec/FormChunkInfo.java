/*
 * Exposes AIFF stream properties from a parsed form chunk. Sample rate, bit depth and channel
 * count come from its common chunk, and byte totals, byte rate and duration are computed from
 * those three. With a null form chunk the getters return -1, UNKNOWN, NONE or false, and bytes per
 * second works out to 0. An ID3 chunk that holds data is encoded through Id3Writer into the buffer
 * this info returns.
 */
package app.audio.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class FormChunkInfo implements AudioInfo {

    private final static char [] sowtFourCc
            = {'s', 'o', 'w', 't'};

    private final StreamHeaderBuffer formChunk;
    private final Encoding encoding;


    public FormChunkInfo(StreamHeaderBuffer formChunk){
        this.formChunk = formChunk;

        if ( formChunk != null ) {
            // Only the fourth character is checked, so 'C' there selects FLOAT, 'F' selects INT,
            // and any other character gives NONE.
            switch(formChunk.getChars()[3]) {
                case 'C': encoding = Encoding.FLOAT; break;
                case 'F': encoding = Encoding.INT; break;
                default: encoding = Encoding.NONE;
            }
        }
        else {
            encoding = Encoding.NONE;
        }
    }

    @Override
    public int getSampleRate(){

        if ( formChunk == null ) {
            return -1;
        }

        return (int) formChunk.getCommonChunk().getSampleRate();
    }

    @Override
    public BitDepth getBitDepth(){
        if ( formChunk == null ) {
            return BitDepth.UNKNOWN;
        }

        return BitDepth.fromBits(formChunk.getCommonChunk().getBits());
    }

    @Override
    public int getBytesPerSecond(){
        // Stereo 16-bit at 44100 Hz gives 2 * 2 * 44100 = 176400, and an UNKNOWN depth gives 0.
        return getChannels() * getBitDepth().getBytes() * getSampleRate();
    }

    @Override
    public int getChannels(){
        if ( formChunk == null ) {
            return -1;
        }

        return formChunk.getCommonChunk().getChannels();
    }

    @Override
    public Encoding getEncoding() {
        if ( formChunk == null ) return Encoding.NONE;

        return encoding;
    }

    @Override
    public int getDurationSeconds(){
        if ( formChunk == null ) {
            return -1;
        }

        // Integer division that truncates to whole seconds; when bytes per second is 0, as with an
        // UNKNOWN depth, the division throws ArithmeticException.
        return (int) (getTotalBytes() / getBytesPerSecond());
    }

    @Override
    public long getTotalBytes(){
        if ( formChunk == null ) {
            return -1;
        }

        // Sample count times bytes per sample times channels, e.g. 441000 samples of 16-bit stereo
        // give 441000 * 2 * 2 = 1764000 bytes.
        return formChunk.getCommonChunk().getSampleCount() * getBitDepth().getBytes() * getChannels();
    }

    @Override
    public String getName(){
        // AIFFs store meta data in their separate ID3 buffer -> ID3 encoder
        return "No Name";
    }

    @Override
    public int getPrefixSize(){
        if ( formChunk == null ) {
            return -1;
        }

        return formChunk.getSoundDataChunk().getSize();
    }


    @Override
    public AudioFileType getFileType() {
        return AudioFileType.AIFF;
    }


    public boolean isSowt() {
        if ( formChunk == null ) {
            return false;
        }

        // Compares by Arrays.toString text, so the name must hold exactly the characters s, o, w,
        // t in that order.
        String value = Arrays.toString(formChunk.getCommonChunk().getName());
        String match = Arrays.toString(sowtFourCc);

        return value.equals(match);
    }


    public ByteBuffer getId3Buffer() {
        ByteBuffer id3ChunkBuffer = null;

        int bufferSize = 0;

        // Without an ID3 chunk holding data, a zero-capacity buffer is returned.
        if (formChunk != null &&
                formChunk.getId3Chunk() != null &&
                formChunk.getId3Chunk().getDataSize() > 0 ) {
            // Duplicating lets the writer read the ID3 data without moving the stored buffer's
            // position.
            id3ChunkBuffer = Id3Writer.write(formChunk.getId3Chunk(), formChunk.getId3Chunk().getData().duplicate());
            bufferSize += id3ChunkBuffer.capacity();
        }

        // The result is not flipped, so its position sits at the end of the copied bytes.
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);

        if ( id3ChunkBuffer != null ) buffer.put(id3ChunkBuffer.array());

        return buffer;
    }

    @Override
    public Object getBuffer() {
        return getId3Buffer();
    }
}
