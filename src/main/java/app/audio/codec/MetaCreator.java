package app.audio.codec;

import java.nio.ByteBuffer;

/**
 * Writes one output file type: its header and its samples.
 */
public interface MetaCreator {

    /**
     * Builds the file header for the given format, with the sizes it reports.
     *
     * @param info format and data size of the audio to follow
     * @return the header, its array exactly the header bytes
     */
    public ByteBuffer create(AudioInfo info);

    /**
     * Puts one sample, -1 up to full scale, into the buffer at its position.
     *
     * @param info format of the audio
     * @param buffer buffer to put the sample bytes into
     * @param sample the sample value
     */
    public void encode(AudioInfo info, ByteBuffer buffer, double sample);

}
