package app.audio.codec;

/**
 * A FLAC metadata block: its data length in bytes and whether it ends the metadata section.
 */
public abstract class MetadataBlock {

    protected final boolean last;
    protected final int length;

    public MetadataBlock(boolean last, int length) {
        this.last = last;
        this.length = length;
    }
}
