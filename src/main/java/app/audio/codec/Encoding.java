package app.audio.codec;

/**
 * How the samples of a stream are coded.
 */
public enum Encoding {
    NONE, INT, FLOAT
}
