package app.audio.codec;

/**
 * Has one overload each for metadata blocks, Frame2 instances and tag strings.
 */
public interface ChunkVisitor {

    public void visit( MetadataBlock block );
    public void visit( Frame2 frame );
    public void visit( String tag );
}
