/*
 * Metadata block whose whole body is read into a byte array.
 */
package app.audio.codec;

import java.io.IOException;

public class PayloadAtom extends MetadataBlock {

	protected byte[] data;

	public PayloadAtom(BitReader is, int length, boolean isLast) throws IOException {
		super(isLast, length);
		
		// For a length of zero or less, nothing is read and data stays null rather than being an
		// empty array.
		if(length > 0) {
			data = new byte[length];
			is.readBytes(data, length);
		}
	}

}
