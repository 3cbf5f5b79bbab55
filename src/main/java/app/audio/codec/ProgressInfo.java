package app.audio.codec;

/**
 * A progress report that a ProgressBroadcaster passes on to its listeners.
 */
public class ProgressInfo {
}
