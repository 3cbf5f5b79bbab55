/*
 * Declares how a type reads and writes itself through a ByteBuffer.
 */
package app.audio.codec;

import java.nio.ByteBuffer;

public interface BufferCodable {
  public void readFrom(ByteBuffer buf);
  public void writeTo(ByteBuffer buf);
  public long getSize();
  public char[] getChars();
}
