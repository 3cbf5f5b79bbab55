/*
 * Lists audio source types, each with a file extension and a SampleKind of PCM, DSD or NONE. ALAC
 * and AAC share "m4a", so the extension alone does not pick a type.
 */
package app.audio.codec;

public enum AudioFileType {

	// Lossless Formats:
	ALAC("m4a", SampleKind.PCM),
	AAC("m4a", SampleKind.PCM), // should be lossy!
	WAV("wav", SampleKind.PCM),
	FLAC("flac", SampleKind.PCM),
	DSF("dsf", SampleKind.DSD),
	DFF("dff", SampleKind.DSD),

	// Lossy Formats:
	MP3("mp3", SampleKind.PCM),

	AIFF("aif", SampleKind.PCM),

	// Special
	AUDIO_IN("", SampleKind.PCM),
	TCP_IN("", SampleKind.PCM), TEMP("tmp", SampleKind.NONE), NONE("", SampleKind.NONE);

	private final String extension;
	private final SampleKind kind;

	AudioFileType(String extension, SampleKind kind) {
		this.extension = extension;
		this.kind = kind;
	}

	public String getExtension() {
		return this.extension;
	}

	public SampleKind getKind() {
		return this.kind;
	}

}
