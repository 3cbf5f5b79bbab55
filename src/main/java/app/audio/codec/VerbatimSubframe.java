package app.audio.codec;

import java.io.IOException;

public class VerbatimSubframe extends Subframe{
  private final int[] samples;

  /**
   * Initializes a new instance of the VerbatimSubframe class.
   *
   * @param bitInput       The input stream to read from.
   * @param frameHeader    The frame header for this frame.
   * @param channelData    The decoded data for this channel.
   * @param bitsPerSample  The number of bits per sample.
   * @param wastedBitCount The number of wasted bits.
   *
   * @throws IOException Thrown if the bit input reader encounters problems when reading.
   */
  public VerbatimSubframe(BitReader bitInput, FrameHeader frameHeader, ChannelData channelData, int bitsPerSample, int wastedBitCount) throws IOException {
    super(frameHeader, wastedBitCount);

    samples = channelData.getSamples();

    int[] output = channelData.getOutput();
    // Both arrays are validated before any bits are read, so a bad header consumes no input.
    if (frameHeader.blockSize < 0 || frameHeader.blockSize > samples.length || frameHeader.blockSize > output.length) {
      throw new IOException("Block size " + frameHeader.blockSize + " exceeds channel buffer size");
    }

    for (int i = 0; i < frameHeader.blockSize; i++) {
      // Samples are read back to back, each exactly bitsPerSample bits wide and signed.
      samples[i] = bitInput.readBits(bitsPerSample) << (32 - bitsPerSample) >> (32 - bitsPerSample);
    }

    // Only the first blockSize samples reach output; entries beyond keep earlier contents.
    System.arraycopy(samples, 0, output, 0, frameHeader.blockSize);
  }

  @Override
  public String toString() {
    return "ChannelVerbatim: WastedBits=" + wastedBits;
  }
}
