package app.audio.codec;

/**
 * Checked exception, so callers must catch or declare it. The no-argument form leaves the message
 * null.
 */
public class CodecException extends Exception {

  /**
   * Constructs an {@code CodecException} without detail message.
   */
  public CodecException() {
  }

  /**
   * Constructs an {@code CodecException} with the specified detail
   * message.
   *
   * @param msg
   *     the detail message
   */
  public CodecException(String msg) {
    super(msg);
    }

  /**
   * Constructs an {@code CodecException} with the specified detail
   * message and cause.
   *
   * @param msg
   *     the detail message
   * @param cause
   *     the cause
   */
  public CodecException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
