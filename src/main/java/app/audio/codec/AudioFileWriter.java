/*
 * Encodes stereo blocks into an audio file. The constructor opens the output stream. Prepare must
 * run next: it picks the encoder for the file type and writes the header. Each nextChunk call then
 * pulls one block from the source, interleaves its left and right samples through the encoder and
 * appends the bytes. At the end-of-stream marker, reset flushes and closes the stream. Discard
 * instead closes the stream and deletes the file.
 */
package app.audio.codec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes decoded stereo blocks to a file: prepare writes the header, then each nextChunk call
 * appends one block of encoded samples.
 */
public class AudioFileWriter extends AbstractSourceHolder {

    private final FileOutputStream output;
    private final AudioFileType format;
    private File file;

    private AudioInfo audioFormat;
    private MetaCreator encoder;

    public AudioFileWriter(File audioFile, AudioFileType fileType) throws FileNotFoundException {
        file = audioFile;
        output = new FileOutputStream(audioFile);
        format = fileType;
    }

    /**
     * When override is off, an existing path gets a numbered suffix before the extension until a
     * free name is found: song.wav becomes song_1.wav, then song_2.wav. The name must end with a
     * dot and the type's extension, because that many characters are cut off.
     */
    public AudioFileWriter(String filePath, AudioFileType fileType, boolean overrideFile) throws IOException {
        int counter = 1;
        file = new File(filePath);
        if (!overrideFile) {
            File baseFile = new File(filePath);
            while (file.exists()) {
                String name = baseFile.getName();
                name = name.substring(0, name.length() - (fileType.getExtension().length() + 1));
                file = new File(baseFile.getParent() + File.separatorChar + name + "_" + counter + "." + fileType.getExtension());
                counter++;
            }
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        output = new FileOutputStream(file);
        format = fileType;
    }

    public void discard() throws IOException {
        output.flush();
        output.close();
        file.delete();
    }

    @Override
    public void prepare() {
        audioFormat = getContext();
        // Only WAV and AIFF select an encoder here, and nextChunk and the header builder use the
        // one chosen.
        switch (format) {
            case WAV:
                encoder = new WavMetaCreator();
                break;
            case AIFF:
                encoder = new Id3Writer();
                break;
        }
        // write the file header; a failed write fails the render
        ByteBuffer buffer = MetaBufferBuilder.build(audioFormat, encoder);
        if (buffer != null) {
            try {
                output.write(buffer.array());
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    @Override
    public StereoBuffer nextChunk() {
        StereoBuffer stereoBuffer = readSource(4096);
        // end of file found
        if (stereoBuffer instanceof EndOfStream) {
            reset();
            return stereoBuffer;
        }
        // Each index is one frame of two samples at the format's byte width, so 4096 frames with 2
        // channels and 2 bytes give 16384 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(stereoBuffer.getLength() * audioFormat.getChannels() * audioFormat.getBitDepth().getBytes());
        for (int i = 0; i < stereoBuffer.getLength(); i++) {
            // left
            encoder.encode(audioFormat, buffer, stereoBuffer.getLeftSample(i));
            // right
            encoder.encode(audioFormat, buffer, stereoBuffer.getRightSample(i));
        }
        // write result; a failed write fails the render
        try {
            // The whole backing array is written, not just up to the buffer's position, so the
            // allocated size must equal what the loop filled.
            output.write(buffer.array());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        buffer.clear();
        return stereoBuffer;
    }

    @Override
    public void reset() {
        try {
            output.flush();
            output.close();
        } catch (IOException ex) {
            Logger.getLogger(AudioFileWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public File getFile() {
        return file;
    }

}
