package app.audio.codec;

/**
 * Marker interface.
 */
public interface Marker {

}
