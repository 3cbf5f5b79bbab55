package app.audio.codec;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jflac.FLACDecoder;
import org.jflac.FrameListener;
import org.jflac.frame.Frame;
import org.jflac.metadata.Metadata;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

/**
 * Reads FLAC files through jflac-codec: the STREAMINFO block gives the metadata, and read hands on
 * the decoded frames as little-endian PCM. An instance made without a path serves as a factory
 * for open.
 */
@SupportedExtensions(extensions = {"flac"})
public class ClipDetector implements AudioDecoder {

    private final InputStream input;
    private final FLACDecoder decoder;
    private final AudioInfo metadata;
    private ByteData frameData;
    private int frameOffset;

    public ClipDetector() {
        input = null;
        decoder = null;
        metadata = null;
    }

    private ClipDetector(String path) throws IOException {
        input = new BufferedInputStream(new FileInputStream(path));
        try {
            decoder = new FLACDecoder(input);
            // Only the error reports matter here: read takes frames through readNextFrame.
            decoder.addFrameListener(new FrameListener() {
                @Override
                public void processMetadata(Metadata metadata) {
                }

                @Override
                public void processFrame(Frame frame) {
                }

                /**
                 * jflac reports here each frame it can't decode, and bytes it skips to find the
                 * next, before it goes on; it may find the same bad frame again and again. The
                 * read ends at the first report.
                 */
                @Override
                public void processError(String message) {
                    throw new UncheckedIOException(new IOException(message));
                }
            });
            decoder.readMetadata();
            StreamInfo info = decoder.getStreamInfo();
            // A total of 0 means unknown; the controller delivers only the samples the header counts.
            if (info == null || info.getTotalSamples() == 0) {
                throw new IOException("No FLAC stream info with a sample count");
            }
            metadata = new AudioStreamInfo(info.getSampleRate(), (int) info.getTotalSamples(), info.getChannels(),
                    BitDepth.fromBits(info.getBitsPerSample())) {
                @Override
                public AudioFileType getFileType() {
                    return AudioFileType.FLAC;
                }
            };
        } catch (IOException | RuntimeException ex) {
            input.close();
            throw ex;
        }
    }

    @Override
    public AudioDecoder open(String path) throws Exception {
        return new ClipDetector(path);
    }

    /**
     * Decodes frames until length bytes are delivered or the stream ends; the rest of a frame is
     * kept for the next call. Returns -1 at the end; a frame that can't be read or decoded throws
     * UncheckedIOException.
     */
    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (decoder == null) {
            return -1;
        }
        int count = 0;
        try {
            while (count < length) {
                if (frameData == null || frameOffset == frameData.getLen()) {
                    Frame frame = decoder.readNextFrame();
                    if (frame == null) {
                        break;
                    }
                    frameData = decoder.decodeFrame(frame, frameData);
                    frameOffset = 0;
                }
                int copy = Math.min(length - count, frameData.getLen() - frameOffset);
                System.arraycopy(frameData.getData(), frameOffset, buffer, offset + count, copy);
                frameOffset += copy;
                count += copy;
            }
        } catch (IOException ex) {
            // A failed read is no end of stream.
            throw new UncheckedIOException(ex);
        }
        return count > 0 ? count : -1;
    }

    @Override
    public AudioInfo getMetadata() {
        return metadata;
    }

    @Override
    public void close() {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ex) {
                Logger.getLogger(ClipDetector.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
