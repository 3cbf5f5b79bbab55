/*
 * Maps sample bit depths to their bit and byte sizes, and scales integer samples into a fractional
 * range.
 */
package app.audio.codec;

public enum BitDepth {

    UNKNOWN(-1),
    BIT_1(1),
    BIT_8(8),
    BIT_16(16),
    BIT_24(24),
    BIT_32(32),
    BIT_64(64);


    private final int bits;

    BitDepth(int bits) {

        this.bits = bits;
    }

    public int getBits() {

        return bits;
    }


    public int getBytes() {

        // Integer division, so BIT_1 and UNKNOWN both report 0 bytes.
        return bits / 8;
    }


    public double normalize(int value) {
        // For BIT_16, 16384 / 2^15 gives 0.5.
        return value / Math.pow(2, this.getBits() - 1);
    }


    public static BitDepth fromBits(int bit) {

        for (BitDepth value : BitDepth.values()) {

            if (value.getBits() == bit) {

                return value;
            }
        }

        return BitDepth.UNKNOWN;
    }


    @Override
    public String toString() {
        return bits+"";
    }
}
