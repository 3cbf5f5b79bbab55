package app.audio.codec;

/**
 * A picture that comes with a stream's comments; VorbisCommentParser keeps the list it is given.
 */
public class Picture {
}
