/*
 * Abstract BufferCodable base holding a settable long data offset, zero until set.
 */
package app.audio.codec;

public abstract class OffsetBase implements BufferCodable {
  private long dataOffset;

  public long getDataOffset() {
    return dataOffset;
  }

  public void setDataOffset(long dataOffset) {
    this.dataOffset = dataOffset;
  }
}
