package app.audio.codec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads WAV files: walks the RIFF chunks (HeaderBlock reads each chunk header) to the PCM format
 * and the data chunk, whose little-endian samples read hands on as stored. An instance made
 * without a path serves as a factory for open.
 */
@SupportedExtensions(extensions = {"wav"})
public class ProbeStep implements AudioDecoder {

    private static final int PCM = 1;
    private static final int EXTENSIBLE = 0xFFFE;

    private final RandomAccessFile file;
    private final AudioInfo metadata;
    private long bytesLeft;

    public ProbeStep() {
        file = null;
        metadata = null;
    }

    private ProbeStep(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        try {
            metadata = readHeader();
            bytesLeft = metadata.getTotalBytes();
        } catch (IOException | RuntimeException ex) {
            file.close();
            throw ex;
        }
    }

    @Override
    public AudioDecoder open(String path) throws Exception {
        return new ProbeStep(path);
    }

    /**
     * Leaves the file at the first sample. Declines files without a "fmt " chunk of integer PCM
     * before the data chunk, and files that end before their data chunk does.
     */
    private AudioInfo readHeader() throws IOException {
        RiffChunkHeader header = new RiffChunkHeader();
        ByteBuffer riff = readBytes(12);
        header.readFrom(riff);
        if (!"RIFF".equals(new String(header.getChars()))
                || !"WAVE".equals(new String(riff.array(), 8, 4, StandardCharsets.US_ASCII))) {
            throw new IOException("Not a RIFF/WAVE file");
        }
        ByteBuffer format = null;
        long position = 12;
        while (position + 8 <= file.length()) {
            file.seek(position);
            header.readFrom(readBytes(8));
            String id = new String(header.getChars());
            if (id.equals("fmt ")) {
                format = readBytes((int) Math.min(header.getSize(), 40));
            } else if (id.equals("data") && format != null) {
                return readFormat(format, position + 8, header.getSize());
            }
            // Chunk bodies are padded to an even length.
            position += 8 + header.getSize() + (header.getSize() & 1);
        }
        throw new IOException("No PCM data");
    }

    private AudioInfo readFormat(ByteBuffer format, long dataStart, long dataSize) throws IOException {
        int tag = format.getShort(0) & 0xFFFF;
        int channels = format.getShort(2);
        int sampleRate = format.getInt(4);
        int blockAlign = format.getShort(12);
        int bits = format.getShort(14);
        if (tag == EXTENSIBLE && format.limit() >= 26) {
            // The sub-format GUID starts with the format tag.
            tag = format.getShort(24) & 0xFFFF;
        }
        if (tag != PCM || channels < 1 || BitDepth.fromBits(bits).getBytes() < 1 || blockAlign != channels * bits / 8) {
            throw new IOException("Not integer PCM");
        }
        if (dataStart + dataSize > file.length()) {
            throw new IOException("Truncated data chunk");
        }
        file.seek(dataStart);
        return new AudioStreamInfo(sampleRate, (int) (dataSize / blockAlign), channels, BitDepth.fromBits(bits)) {
            @Override
            public AudioFileType getFileType() {
                return AudioFileType.WAV;
            }
        };
    }

    private ByteBuffer readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (file == null || bytesLeft <= 0) {
            return -1;
        }
        try {
            int read = file.read(buffer, offset, (int) Math.min(length, bytesLeft));
            if (read > 0) {
                bytesLeft -= read;
            }
            return read;
        } catch (IOException ex) {
            // A failed read is no end of stream.
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public AudioInfo getMetadata() {
        return metadata;
    }

    @Override
    public void close() {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
                Logger.getLogger(ProbeStep.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * A RIFF chunk header: four-character id and little-endian size.
     */
    private static class RiffChunkHeader extends HeaderBlock {

        @Override
        public void writeTo(ByteBuffer buffer) {
            for (char c : getChars()) {
                buffer.put((byte) c);
            }
            buffer.order(ByteOrder.LITTLE_ENDIAN).putInt((int) getSize());
        }
    }
}
