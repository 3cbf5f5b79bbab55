package app.audio.codec;

import java.io.IOException;

public class ConstantSubframe extends Subframe {
  private int value;

  /**
   * Initializes a new instance of the ConstantSubframe class.
   *
   * @param bitInput       The input stream to read from.
   * @param frameHeader    The frame header for this frame.
   * @param channelData    The decoded data for this channel.
   * @param bitsPerSample  The number of bits per sample.
   * @param wastedBitCount The number of wasted bits.
   *
   * @throws IOException Thrown if the bit input reader encounters problems when reading.
   */
  public ConstantSubframe(BitReader bitInput, FrameHeader frameHeader, ChannelData channelData, int bitsPerSample, int wastedBitCount) throws IOException {
    super(frameHeader, wastedBitCount);

    // A single bitsPerSample-wide signed value stands for every sample in the block.
    value = bitInput.readBits(bitsPerSample) << (32 - bitsPerSample) >> (32 - bitsPerSample);

    int[] output = channelData.getOutput();
    // Checked before any write, so a corrupt header raises IOException instead of an array index
    // error. A blockSize of 0 writes nothing.
    if (frameHeader.blockSize < 0 || frameHeader.blockSize > output.length) {
      throw new IOException("Block size " + frameHeader.blockSize + " exceeds channel buffer size " + output.length);
    }

    // Only the first blockSize entries are overwritten; the rest of output keeps earlier contents.
    for (int i = 0; i < frameHeader.blockSize; i++) {
      output[i] = value;
    }
  }

  /**
   * Returns a string representation of the current object.
   *
   * @return The constant value and the wasted bits as a string.
   */
  @Override
  public String toString() {
    return "ChannelConstant: Value=" + value + " WastedBits=" + wastedBits;
  }
}
