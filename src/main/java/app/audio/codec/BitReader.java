package app.audio.codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a FLAC stream bit by bit, most significant bit of each byte first. Values are read
 * unsigned; the end of the stream raises an EOFException.
 */
public class BitReader {

    private final InputStream in;
    private int current;
    private int bitsLeft = 0;

    public BitReader(InputStream in) {
        this.in = in;
    }

    private int readBit() throws IOException {
        if (bitsLeft == 0) {
            current = in.read();
            if (current < 0) {
                throw new EOFException("End of stream inside a bit field");
            }
            bitsLeft = 8;
        }
        bitsLeft--;
        return (current >>> bitsLeft) & 1;
    }

    /**
     * Reads an unsigned field of up to 32 bits; 32 bits come back as their bit pattern.
     *
     * @param bits field width
     * @return the field's value
     * @throws IOException when the stream fails or ends
     */
    public int readBits(int bits) throws IOException {
        return (int) readLong(bits);
    }

    /**
     * Reads an unsigned field of up to 64 bits; 64 bits come back as their bit pattern.
     *
     * @param bits field width
     * @return the field's value
     * @throws IOException when the stream fails or ends
     */
    public long readLong(int bits) throws IOException {
        long value = 0;
        for (int i = 0; i < bits; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }

    public void skipBits(int bits) throws IOException {
        for (int i = 0; i < bits; i++) {
            readBit();
        }
    }

    /**
     * Reads length bytes into dest, or skips them when dest is null.
     *
     * @param dest   array filled from index 0, or null
     * @param length number of bytes
     * @throws IOException when the stream fails or ends
     */
    public void readBytes(byte[] dest, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            int value = readBits(8);
            if (dest != null) {
                dest[i] = (byte) value;
            }
        }
    }

    /**
     * Reads count Rice-coded signed values: a unary quotient (zeros ended by a one), then the
     * parameter's low bits, then the zigzag folding undone (0, -1, 1, -2, ...).
     *
     * @param dest      array to fill
     * @param offset    first index written
     * @param count     number of values
     * @param parameter Rice parameter
     * @throws IOException when the stream fails or ends
     */
    public void readRice(int[] dest, int offset, int count, int parameter) throws IOException {
        for (int i = 0; i < count; i++) {
            int quotient = 0;
            while (readBit() == 0) {
                quotient++;
            }
            int folded = (quotient << parameter) | readBits(parameter);
            dest[offset + i] = (folded >>> 1) ^ -(folded & 1);
        }
    }
}
