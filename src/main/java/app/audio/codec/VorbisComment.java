package app.audio.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A FLAC VORBIS_COMMENT block: a vendor string and "NAME=value" comments, each length-prefixed
 * with a little-endian 32-bit count of UTF-8 bytes. Its text form is a "VorbisComment (Vendor=..)"
 * line and then one comment per line, which VorbisCommentParser reads.
 */
public class VorbisComment extends MetadataBlock {

    protected final String vendor;
    protected final String[] comments;

    public VorbisComment(BitReader stream, int length, boolean last) throws IOException {
        super(last, length);

        vendor = readString(stream);
        comments = new String[readLittleEndianInt(stream)];
        for (int i = 0; i < comments.length; i++) {
            comments[i] = readString(stream);
        }
    }

    private static int readLittleEndianInt(BitReader stream) throws IOException {
        byte[] b = new byte[4];
        stream.readBytes(b, 4);
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    private static String readString(BitReader stream) throws IOException {
        byte[] b = new byte[readLittleEndianInt(stream)];
        stream.readBytes(b, b.length);
        return new String(b, StandardCharsets.UTF_8);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("VorbisComment (Vendor=" + vendor + ")\n");
        for (String comment : comments) {
            sb.append('\t').append(comment).append('\n');
        }
        return sb.toString();
    }
}
