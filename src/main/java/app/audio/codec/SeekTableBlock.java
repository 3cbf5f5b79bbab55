package app.audio.codec;

import java.io.IOException;

/**
 * This class represents a seektable metadata block in a FLAC stream.
 */
public class SeekTableBlock extends MetadataBlock {

	protected SeekPoint[] points;

	/**
	 * Create a new SeekTable reading the block data from the BitReader.
	 * 
	 * @param bits
	 * @param length
	 * @param isLast
	 * @throws IOException
	 */
	public SeekTableBlock(BitReader bits, int length, boolean isLast) throws IOException {
		// The full declared length goes to the superclass before the local copy is reduced.
		super(isLast, length);

		// Nr of seek points = block length / 18 (size of each point)
		int numPoints = length / 18;
		points = new SeekPoint[numPoints];

		for (int i = 0; i < points.length; i++) {
			points[i] = new SeekPoint(bits);
		}
		// if blocksize is not an even multiple of 18, skip the rest
		length -= (numPoints * 18);
		// For example, length 40 gives 2 points using 36 bytes, and the remaining 4 are skipped so
		// the reader stays aligned with the next block.
		if (length > 0) {
			bits.readBytes(null, length);
		}
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SeekTable: points=" + points.length + "\n");
		for (int i = 0; i < points.length; i++) {
			sb.append("\tPoint " + points[i].toString() + "\n");
		}
		return sb.toString();
	}
}
