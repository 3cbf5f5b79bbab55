package app.audio.codec;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads AIFF and AIFF-C files: parses FORM, COMM, SSND and ID3 into a StreamHeaderBuffer, whose
 * FormChunkInfo is the metadata, and hands the SSND samples on little-endian (big-endian ones
 * swapped, 'sowt' ones as stored). An instance made without a path serves as a factory for open.
 */
@SupportedExtensions(extensions = {"aif", "aiff"})
public class SilenceDetector implements AudioDecoder {

    private final RandomAccessFile file;
    private final FormChunkInfo metadata;
    private long bytesLeft;

    public SilenceDetector() {
        file = null;
        metadata = null;
    }

    private SilenceDetector(String path) throws IOException {
        file = new RandomAccessFile(path, "r");
        try {
            metadata = new FormChunkInfo(readChunks());
            bytesLeft = metadata.getTotalBytes();
        } catch (IOException | RuntimeException ex) {
            file.close();
            throw ex;
        }
    }

    @Override
    public AudioDecoder open(String path) throws Exception {
        return new SilenceDetector(path);
    }

    /**
     * Leaves the file at the first sample. Declines files without COMM and SSND, compressed ones,
     * and files that end before their samples do.
     */
    private StreamHeaderBuffer readChunks() throws IOException {
        StreamHeaderBuffer formChunk = new StreamHeaderBuffer();
        ByteBuffer form = readBytes(12);
        if (form.getInt() != 0x464F524D) { // "FORM"
            throw new IOException("Not an IFF file");
        }
        form.getInt();
        formChunk.readFrom(form);
        String formType = new String(formChunk.getChars());
        if (!formType.equals("AIFF") && !formType.equals("AIFC")) {
            throw new IOException("Not an AIFF file");
        }
        TextSink common = formChunk.getCommonChunk();
        SoundDataChunk soundData = formChunk.getSoundDataChunk();
        long dataStart = -1;
        long dataSize = 0;
        long position = 12;
        while (position + 8 <= file.length()) {
            file.seek(position);
            ByteBuffer header = readBytes(8);
            byte[] id = new byte[4];
            header.get(id);
            long size = header.getInt() & 0xFFFFFFFFL;
            Chunk part = findPart(formChunk, new String(id, StandardCharsets.US_ASCII));
            if (part != null && position + 8 + size > file.length()) {
                throw new IOException("Truncated chunk");
            }
            if (part == soundData) {
                soundData.readFrom(readBytes(soundData.getSize()));
                dataStart = position + soundData.getDataOffset();
                dataSize = position + 8 + size - dataStart;
            } else if (part != null) {
                part.readFrom(readBytes((int) size));
            }
            // Chunk bodies are padded to an even length.
            position += 8 + size + (size & 1);
        }
        String compression = new String(common.getName());
        if (common.getChannels() < 1 || dataStart < 0 || BitDepth.fromBits(common.getBits()).getBytes() < 1
                || !Arrays.asList("NONE", "twos", "sowt").contains(compression)) {
            throw new IOException("No PCM sound data");
        }
        long totalBytes = common.getSampleCount() * common.getChannels() * (common.getBits() / 8);
        if (totalBytes > dataSize) {
            throw new IOException("Truncated sound data");
        }
        file.seek(dataStart);
        return formChunk;
    }

    /**
     * The part of the form whose ChunkInfo type or ChunkId id is the given one, or null.
     */
    private static Chunk findPart(StreamHeaderBuffer formChunk, String id) {
        for (Chunk part : new Chunk[] {formChunk.getCommonChunk(), formChunk.getSoundDataChunk(), formChunk.getId3Chunk()}) {
            ChunkInfo info = part.getClass().getAnnotation(ChunkInfo.class);
            ChunkId chunkId = part.getClass().getAnnotation(ChunkId.class);
            if ((info != null && info.type().equals(id)) || (chunkId != null && chunkId.id().equals(id))) {
                return part;
            }
        }
        return null;
    }

    private ByteBuffer readBytes(int count) throws IOException {
        byte[] bytes = new byte[count];
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes);
    }

    /**
     * Reads whole samples only: length is cut down to a multiple of the sample width.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (file == null || bytesLeft <= 0) {
            return -1;
        }
        int width = metadata.getBitDepth().getBytes();
        int count = (int) Math.min(length - length % width, bytesLeft);
        try {
            file.readFully(buffer, offset, count);
        } catch (IOException ex) {
            // A failed read is no end of stream.
            throw new UncheckedIOException(ex);
        }
        bytesLeft -= count;
        if (width == 1) {
            // AIFF 8-bit samples are signed, little-endian PCM ones unsigned.
            for (int i = offset; i < offset + count; i++) {
                buffer[i] ^= (byte) 0x80;
            }
        } else if (!metadata.isSowt()) {
            for (int i = offset; i < offset + count; i += width) {
                for (int low = i, high = i + width - 1; low < high; low++, high--) {
                    byte swap = buffer[low];
                    buffer[low] = buffer[high];
                    buffer[high] = swap;
                }
            }
        }
        return count;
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
                Logger.getLogger(SilenceDetector.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
