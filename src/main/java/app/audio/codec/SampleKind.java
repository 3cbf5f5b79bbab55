package app.audio.codec;

/**
 * The kind of samples a file type holds.
 */
public enum SampleKind {
    PCM, DSD, NONE
}
