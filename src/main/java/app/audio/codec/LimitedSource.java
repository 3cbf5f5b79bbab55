package app.audio.codec;

/**
 * The LimitedSource is a processor that accepts input from an underlying
 * source and when enough chunks are returned, an end of stream is returned
 * in order to trigger song termination.
 *
 */
@StageOrder(order = 2)
public class LimitedSource extends BaseAudioStage {
    
    // Randomly offset number of chunks after which termination is to occur.
    private final int maxChunks = 60 + RandomSource.getInstance().nextSigned(2);
    // Counts the number of chunks returned from the underlying source. 
    private int count = 0;

    /**
     * Gets the next block of samples as a StereoBuffer object until the chunk
     * limit is reached, then returns an EndOfStream.
     *
     * @return Samples as a StereoBuffer object.
     */
    @Override
    public StereoBuffer nextChunk() {
        if (count < maxChunks) {
            int byteRate = getContext().getBytesPerSecond();
            count++;
            // Returns a chunk with a data count equal to the number samples
            // per chunk. 
            return readSource(byteRate / getContext().getBitDepth().getBytes() / getContext().getChannels());
        } else {
            return new EndOfStream();
        }
    }

    @Override
    public AudioInfo getInfo() {
        AudioInfoCopy metaData = new AudioInfoCopy<>(getContext());
        // The frame count is in seconds, as is maxChunks, so the reported length is capped at the
        // limit: 60 * 176,400 = 10,584,000 bytes.
        if (metaData.getDurationSeconds() >= maxChunks) {
            metaData.setDurationSeconds(maxChunks);
            metaData.setTotalBytes(maxChunks * metaData.getBytesPerSecond());
        }
        return metaData;
    }

}
