package app.audio.codec;

/**
 * Per-partition values of a FLAC partitioned Rice residual: the Rice parameter, and for escaped
 * partitions the fixed sample width.
 */
public class RiceParameters {

    public int[] parameters = new int[0];
    public int[] escapeBits = new int[0];

    /**
     * Makes room for the 2^order partitions of a partition order; arrays that already fit are kept
     * with their contents.
     *
     * @param order partition order
     */
    public void allocate(int order) {
        int partitions = 1 << order;
        if (parameters.length < partitions) {
            parameters = new int[partitions];
            escapeBits = new int[partitions];
        }
    }
}
