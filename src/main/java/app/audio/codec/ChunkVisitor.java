package app.audio.codec;

/**
 * Has one overload each for metadata blocks, FlacFrame instances and tag strings.
 */
public interface ChunkVisitor {

    public void visit( MetadataBlock block );
    public void visit( FlacFrame frame );
    public void visit( String tag );
}
