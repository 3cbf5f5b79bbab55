/*
 * Builds the header of a plain integer-PCM WAV file and turns samples into its data bytes. create
 * fills a 44-byte little-endian buffer from an AudioInfo whose total byte count must already be
 * known, since both size fields come from it. encode puts one sample into any buffer as a signed
 * little-endian integer of the info's bit depth.
 */
package app.audio.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Writes RIFF/WAVE files: a 44-byte header (fmt chunk for integer PCM, data chunk) and
 * little-endian samples.
 */
public class WavMetaCreator implements MetaCreator {

    private static final int HEADER_SIZE = 44;
    private static final short PCM_FORMAT = 1;

    @Override
    public ByteBuffer create(AudioInfo info) {
        int bytes = info.getBitDepth().getBytes();
        int dataSize = (int) info.getTotalBytes();
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own 8 bytes, so 1000 data bytes give 44 - 8 +
        // 1000 = 1036.
        header.putInt(HEADER_SIZE - 8 + dataSize);
        header.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        header.put("fmt ".getBytes(StandardCharsets.US_ASCII));
        header.putInt(16);
        header.putShort(PCM_FORMAT);
        header.putShort((short) info.getChannels());
        header.putInt(info.getSampleRate());
        header.putInt(info.getBytesPerSecond());
        // Block align is the bytes of one frame, for example 2 channels × 2 bytes = 4.
        header.putShort((short) (info.getChannels() * bytes));
        header.putShort((short) info.getBitDepth().getBits());
        header.put("data".getBytes(StandardCharsets.US_ASCII));
        header.putInt(dataSize);
        return header;
    }

    @Override
    public void encode(AudioInfo info, ByteBuffer buffer, double sample) {
        BitDepth bitDepth = info.getBitDepth();
        // At 16 bits, 0.5 × 2^15 gives 16384, which the loop writes low byte first as 0x00 then
        // 0x40.
        long value = Math.round(sample * Math.pow(2, bitDepth.getBits() - 1));
        for (int i = 0; i < bitDepth.getBytes(); i++) {
            buffer.put((byte) (value >> (8 * i)));
        }
    }
}
