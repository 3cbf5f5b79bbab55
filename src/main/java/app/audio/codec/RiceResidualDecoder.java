/*
 * Reads the Rice-coded residual section of a FLAC subframe into buffer. The residuals are split
 * into 2^partitionOrder partitions, each opening with a 4-bit Rice parameter. That parameter and
 * any escape width are recorded in riceParameters, and partitions are written back to back from
 * index 0.
 */
package app.audio.codec;

import java.io.IOException;

public class RiceResidualDecoder extends ResidualDecoderBase {

    @Override
    void readResiduals(BitReader stream, int predOrder,
            int partitionOrder, FrameHeader frameHeader,
            int[] buffer) throws IOException {
        int offset = 0, riceParam, escapeBits;

        final int partitions = 1 << partitionOrder;
        int partitionSize = 0, count;

        if (partitionOrder > 0) {
            // With blockSize 4096 and partition order 2, each of the 4 partitions spans 1024
            // samples; order 0 means one partition holding only the residuals after the predOrder
            // warm-up samples.
            partitionSize = (frameHeader.blockSize >> partitionOrder);
        } else {
            partitionSize = frameHeader.blockSize - predOrder;
        }

        if (predOrder != 0) {
            if (partitionSize < predOrder) {
                // For these inconsistent sizes nothing is read and the buffer is left untouched.
                return;
            }
        } else if (frameHeader.blockSize < predOrder) {
            return;
        }
        riceParameters.allocate(Math.max(6, partitionOrder));
        for (int i = 0; i < partitions; i++) {
            riceParam = stream.readBits(4);
            riceParameters.parameters[i] = riceParam;
            // Parameter 15 is the escape code.
            if (riceParam < ((1 << 4) - 1)) {
                // The first partition of a split section gives up predOrder slots to warm-up
                // samples, e.g. 1024 - 8 = 1016 residuals at order 8.
                count = (partitionOrder == 0 || i > 0) ? partitionSize : partitionSize - predOrder;
                stream.readRice(buffer, offset, count, riceParam);
                offset += count;
            } else {
                // Escaped partition: samples are read with a fixed bit width, in two's complement,
                // so the shifts carry the field's top bit into the sign.
                escapeBits = stream.readBits(5);
                riceParameters.escapeBits[i] = escapeBits;
                count = ((partitionOrder == 0 || i > 0) ? 0 : predOrder);
                for (int j = count; j < partitionSize; j++) {
                    buffer[offset++] = stream.readBits(escapeBits) << (32 - escapeBits) >> (32 - escapeBits);
                }
            }
        }
    }
}
