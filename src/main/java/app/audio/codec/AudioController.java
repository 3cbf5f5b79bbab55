package app.audio.codec;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens an audio file through the first of its decoders that reads it and delivers the samples as
 * stereo blocks of doubles in [-1, 1). Decoders are tried in the order given, among those whose
 * SupportedExtensions name the file's extension; an exception from open counts as a refusal. A
 * mono file goes to both channels, and the info reports the stereo that is delivered.
 */
public class AudioController {

    private final AudioDecoder[] decoders;
    private AudioDecoder decoder;
    private AudioInfo info;
    private long bytesLeft = -1;

    public AudioController(AudioDecoder... decoders) {
        this.decoders = decoders;
    }

    /**
     * Closes the file open before. Returns false, with no info, when no decoder reads the file.
     */
    public boolean open(String path) {
        close();
        info = null;
        String extension = FileExtensions.getExtension(path);
        for (AudioDecoder factory : decoders) {
            if (extension == null || !handles(factory, extension)) {
                continue;
            }
            AudioDecoder opened = null;
            try {
                opened = factory.open(path);
                if (opened != null && opened.getMetadata() != null) {
                    decoder = opened;
                    AudioInfo metadata = opened.getMetadata();
                    info = metadata.getChannels() == 2 ? metadata : new StereoInfo(metadata);
                    return true;
                }
            } catch (Exception ex) {
                Logger.getLogger(AudioController.class.getName()).log(Level.FINE, path, ex);
            }
            if (opened != null) {
                opened.close();
            }
        }
        return false;
    }

    private static boolean handles(AudioDecoder factory, String extension) {
        String[] tags = CodecTags.getExtensions(factory);
        if (tags != null) {
            for (String tag : tags) {
                if (tag.equalsIgnoreCase(extension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens and closes the file; the info stays readable until the next open.
     */
    public boolean isSupported(String path) {
        boolean supported = open(path);
        close();
        return supported;
    }

    public AudioInfo getAudioInfo() {
        return info;
    }

    /**
     * Returns at most frames frames, fewer only at the end, and null once the stream is done (or
     * nothing is open). Delivers no more than the decoder's metadata reports.
     */
    public StereoBuffer readFrames(int frames) {
        if (decoder == null) {
            return null;
        }
        AudioInfo metadata = decoder.getMetadata();
        BitDepth depth = metadata.getBitDepth();
        int width = depth.getBytes();
        int channels = metadata.getChannels();
        int frameBytes = width * channels;
        if (bytesLeft < 0) {
            bytesLeft = metadata.getTotalBytes();
        }
        int wanted = (int) Math.min((long) frames * frameBytes, bytesLeft / frameBytes * frameBytes);
        byte[] bytes = new byte[wanted];
        int filled = 0;
        while (filled < wanted) {
            int read = decoder.read(bytes, filled, wanted - filled);
            if (read <= 0) {
                break;
            }
            filled += read;
        }
        int count = filled / frameBytes;
        if (count == 0) {
            return null;
        }
        bytesLeft -= filled;
        double[] left = new double[count];
        double[] right = new double[count];
        for (int i = 0; i < count; i++) {
            int frame = i * frameBytes;
            left[i] = depth.normalize(sample(bytes, frame, width));
            right[i] = channels == 1 ? left[i] : depth.normalize(sample(bytes, frame + width, width));
        }
        return new StereoBuffer(left, right);
    }

    /**
     * One little-endian sample: signed, except 8-bit ones, which are unsigned.
     */
    private static int sample(byte[] bytes, int offset, int width) {
        if (width == 1) {
            return (bytes[offset] & 0xFF) - 128;
        }
        int value = bytes[offset + width - 1];
        for (int i = width - 2; i >= 0; i--) {
            value = (value << 8) | (bytes[offset + i] & 0xFF);
        }
        return value;
    }

    public void close() {
        if (decoder != null) {
            decoder.close();
            decoder = null;
        }
        bytesLeft = -1;
    }

    /**
     * The decoder's info as delivered: two channels, with bytes per second and data bytes scaled
     * to match.
     */
    private static class StereoInfo implements AudioInfo {

        private final AudioInfo source;

        StereoInfo(AudioInfo source) {
            this.source = source;
        }

        @Override
        public int getSampleRate() {
            return source.getSampleRate();
        }

        @Override
        public BitDepth getBitDepth() {
            return source.getBitDepth();
        }

        @Override
        public int getBytesPerSecond() {
            return source.getBytesPerSecond() / source.getChannels() * 2;
        }

        @Override
        public int getChannels() {
            return 2;
        }

        @Override
        public Encoding getEncoding() {
            return source.getEncoding();
        }

        @Override
        public int getDurationSeconds() {
            return source.getDurationSeconds();
        }

        @Override
        public long getTotalBytes() {
            return source.getTotalBytes() / source.getChannels() * 2;
        }

        @Override
        public String getName() {
            return source.getName();
        }

        @Override
        public int getPrefixSize() {
            return source.getPrefixSize();
        }

        @Override
        public AudioFileType getFileType() {
            return source.getFileType();
        }

        @Override
        public Object getBuffer() {
            return source.getBuffer();
        }
    }
}
