/*
 * Holds one sample-to-chunk entry: first chunk, samples per chunk and sample description index,
 * each set by its own setter.
 */
package app.audio.codec;

public class SampleToChunkBox {
    private int firstChunk;
    private int samplesPerChunk;
    private int sampleDescIndex;

    public void setFirstChunk(int first_chunk) {
        firstChunk = first_chunk;
    }

    public void setSamplesPerChunk(int samples_per_chunk) {
        samplesPerChunk = samples_per_chunk;
    }

    public void setSampleDescIndex(int sample_desc_index) {
        sampleDescIndex = sample_desc_index;
    }
}
