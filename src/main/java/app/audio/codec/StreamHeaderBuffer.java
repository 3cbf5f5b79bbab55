package app.audio.codec;

import java.nio.ByteBuffer;

public class StreamHeaderBuffer extends Chunk {

  // four-character identifier read from the stream
  @Length(length = 4)
  private final char[] chars;

  private final TextSink headerBuffer;

  private final SoundDataChunk dataBuffer;

  private final Id3Chunk stateBuffer;

  public StreamHeaderBuffer(){
    chars = new char[4];
    headerBuffer = new TextSink();
    dataBuffer = new SoundDataChunk();
    stateBuffer = new Id3Chunk();
  }

  public char[] getChars() {
    return chars;
  }

  public TextSink getHeaderBuffer() {
    return headerBuffer;
  }

  public SoundDataChunk getDataBuffer() {
    return dataBuffer;
  }

  public Id3Chunk getStateBuffer() {
    return stateBuffer;
  }

  @Override
  public void readFrom(ByteBuffer buffer) {
    for (int i = 0; i < 4; i++) {
      chars[i] = (char) buffer.get();
    }
  }

}
