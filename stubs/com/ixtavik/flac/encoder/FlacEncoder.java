package com.ixtavik.flac.encoder;

import java.io.File;
import java.io.IOException;

import net.sourceforge.javaflacencoder.EncodingConfiguration;
import net.sourceforge.javaflacencoder.FLAC_FileEncoder;
import net.sourceforge.javaflacencoder.StreamConfiguration;

/**
 * Stand-in for the FLAC encoder library of the program's maker, which is not served anywhere. It
 * has only the members the program calls and hands the encoding on to java-flac-encoder
 * (net.sourceforge.javaflacencoder), with the levels 0 to 8 mapped onto that encoder's settings.
 */
public class FlacEncoder {

    private int compressionLevel = 5;
    private File inputFile;

    public static FlacEncoder create() {
        return new FlacEncoder();
    }

    /**
     * @param level 0 (fastest) to 8 (smallest)
     */
    public FlacEncoder setCompressionLevel(int level) {
        compressionLevel = level;
        return this;
    }

    /**
     * @param file the WAV or AIFF file to encode
     */
    public FlacEncoder setInputFile(File file) {
        inputFile = file;
        return this;
    }

    /**
     * Writes the input as FLAC to a file beside it, named as the input less its extension plus
     * ".flac".
     *
     * @throws IOException when the input can't be read or the output can't be written
     */
    public void encode() throws IOException {
        String path = inputFile.getPath();
        File outputFile = new File(path.substring(0, path.lastIndexOf('.')) + ".flac");

        EncodingConfiguration encoding = new EncodingConfiguration();
        encoding.setSubframeType(compressionLevel < 3 ? EncodingConfiguration.SubframeType.FIXED
                : EncodingConfiguration.SubframeType.LPC);
        encoding.setMaxLPCOrder(compressionLevel < 6 ? 8 : 12);
        encoding.setChannelConfig(compressionLevel == 0 ? EncodingConfiguration.ChannelConfig.INDEPENDENT
                : EncodingConfiguration.ChannelConfig.EXHAUSTIVE);
        StreamConfiguration stream = new StreamConfiguration();
        int blockSize = compressionLevel < 3 ? 1152 : 4096;
        stream.setMinBlockSize(blockSize);
        stream.setMaxBlockSize(blockSize);

        FLAC_FileEncoder encoder = new FLAC_FileEncoder();
        encoder.setStreamConfig(stream);
        encoder.setEncodingConfig(encoding);
        FLAC_FileEncoder.Status status = encoder.encode(inputFile, outputFile);
        if (status != FLAC_FileEncoder.Status.FULL_ENCODE) {
            throw new IOException("FLAC encoding of " + inputFile + " failed: " + status);
        }
    }
}
