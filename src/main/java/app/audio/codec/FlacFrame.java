package app.audio.codec;

/**
 * A FLAC audio frame, as a ChunkVisitor receives it beside the metadata blocks.
 */
public class FlacFrame {
}
