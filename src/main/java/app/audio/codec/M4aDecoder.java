package app.audio.codec;

import java.io.IOException;

@SupportedExtensions(extensions = {"m4a"})
public class M4aDecoder implements AudioDecoder{

	private final AacStreamReader decoder;

	// This instance only serves as a factory for open(). read returns -1 and metadata is null.
	public M4aDecoder() {
		this.decoder = null;
	}

	public M4aDecoder(String path) throws IOException {
		decoder = new AacStreamReader(path);
	}

	@Override
	public AudioDecoder open(String filename) throws Exception {
		return new M4aDecoder(filename);
	}

	@Override
	public int read(byte[] buffer, int start, int blockSize) {
		if(this.decoder!=null){
			return decoder.read(buffer, start, blockSize);
		}else{
			return -1;
		}
	}

	@Override
	public AudioInfo getOrCreateMetadata() {
		return getMetadata();
	}

	@Override
	public AudioInfo getMetadata() {
		if(this.decoder!=null){
			return this.decoder.getStreamInfo();
		}else{
			return null;
		}
	}

	@Override
	public void close() {
		// Only instances built from a path have a decoder to stop.
		decoder.stopDecodeThread();
	}
	
	
}
