package app.audio.codec;

/**
 * Gives a count, such as the number of parts a version string has.
 */
public interface SizeSource {

    int getSize();
}
