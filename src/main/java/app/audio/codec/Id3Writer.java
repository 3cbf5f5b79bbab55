package app.audio.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes AIFF files: a FORM header with COMM and SSND chunks and big-endian samples. Also turns an
 * ID3 chunk back into its file bytes.
 */
public class Id3Writer implements MetaCreator {

    // FORM header 12, COMM chunk 8 + 18, SSND chunk header 8 + offset and block size 8.
    private static final int HEADER_SIZE = 54;
    private static final int COMM_SIZE = 18;

    /**
     * The bytes of an ID3 chunk as it stands in an AIFF file: id, size and the tag data, padded to
     * an even length.
     *
     * @param chunk the chunk, which gives the size
     * @param data the chunk's data, read from its start whatever its position
     * @return the chunk bytes
     */
    public static ByteBuffer write(Id3Chunk chunk, ByteBuffer data) {
        int size = (int) chunk.getDataSize();
        ByteBuffer buffer = ByteBuffer.allocate(8 + size + (size & 1));
        buffer.put("ID3 ".getBytes(StandardCharsets.US_ASCII));
        buffer.putInt(size);
        data.clear();
        buffer.put(data);
        return buffer;
    }

    @Override
    public ByteBuffer create(AudioInfo info) {
        int dataSize = (int) info.getTotalBytes();
        int frameSize = info.getChannels() * info.getBitDepth().getBytes();
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE);
        header.put("FORM".getBytes(StandardCharsets.US_ASCII));
        header.putInt(HEADER_SIZE - 8 + dataSize);
        header.put("AIFF".getBytes(StandardCharsets.US_ASCII));
        header.put("COMM".getBytes(StandardCharsets.US_ASCII));
        header.putInt(COMM_SIZE);
        header.putShort((short) info.getChannels());
        header.putInt(dataSize / frameSize);
        header.putShort((short) info.getBitDepth().getBits());
        putExtended(header, info.getSampleRate());
        header.put("SSND".getBytes(StandardCharsets.US_ASCII));
        header.putInt(8 + dataSize);
        header.putInt(0);
        header.putInt(0);
        return header;
    }

    /**
     * Puts a positive whole number as the 80-bit extended float COMM keeps the rate in.
     */
    private static void putExtended(ByteBuffer buffer, int value) {
        int exponent = 31 - Integer.numberOfLeadingZeros(value);
        buffer.putShort((short) (16383 + exponent));
        buffer.putLong((long) value << (63 - exponent));
    }

    @Override
    public void encode(AudioInfo info, ByteBuffer buffer, double sample) {
        BitDepth bitDepth = info.getBitDepth();
        long value = Math.round(sample * Math.pow(2, bitDepth.getBits() - 1));
        for (int i = bitDepth.getBytes() - 1; i >= 0; i--) {
            buffer.put((byte) (value >> (8 * i)));
        }
    }
}
