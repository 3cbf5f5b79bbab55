package app.audio.codec;

/**
 * A resource that a ReaderState holds for its reader.
 */
public interface Resource {
}
