/*
 * Fixed-size byte buffer filled in order by write, with the position readable and settable; a
 * non-positive capacity falls back to 256 bytes.
 */
package app.audio.codec;

public class ByteStore {

    private final byte[] data;
    private int writePos;

    public ByteStore(int maxSpace) {
        if (maxSpace <= 0) {
            maxSpace = 256;
        }
        data = new byte[maxSpace];
        writePos = 0;
    }

    public void write(byte value) {
        data[writePos++] = value;
    }

    public byte[] getData() {
        return data;
    }

    public byte getByte(int idx) {
        return data[idx];
    }

    public int getWritePos() {
        return writePos;
    }

    public void setWritePos(int pos) {
        // Positions above capacity are clamped to the array length.
        if (pos > data.length) {
            pos = data.length;
        }
        writePos = pos;
    }

}
