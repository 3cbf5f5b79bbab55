/*
 * Holds a four-character identifier and three sub-chunk objects built eagerly in the constructor;
 * readFrom fills only the identifier and leaves the sub-chunks untouched.
 */
package app.audio.codec;

import java.nio.ByteBuffer;

public class StreamHeaderBuffer extends Chunk {

  // four-character identifier read from the stream
  @Length(length = 4)
  private final char[] chars;

  private final TextSink commonChunk;

  private final SoundDataChunk soundDataChunk;

  private final Id3Chunk id3Chunk;

  public StreamHeaderBuffer(){
    chars = new char[4];
    commonChunk = new TextSink();
    soundDataChunk = new SoundDataChunk();
    id3Chunk = new Id3Chunk();
  }

  public char[] getChars() {
    return chars;
  }

  public TextSink getCommonChunk() {
    return commonChunk;
  }

  public SoundDataChunk getSoundDataChunk() {
    return soundDataChunk;
  }

  public Id3Chunk getId3Chunk() {
    return id3Chunk;
  }

  @Override
  public void readFrom(ByteBuffer buffer) {
    for (int i = 0; i < 4; i++) {
      chars[i] = (char) buffer.get();
    }
  }

}
