/*
 * Pipeline stage that reads up to 1024 frames from its source and multiplies both channels by a
 * fixed factor; end-of-stream blocks pass through unchanged.
 */
package app.audio.codec;

public class ScalingFilter extends BaseAudioStage {

	private final double scale;
	private final int BLOCK_SIZE = 1024;

	public ScalingFilter(double scalingFactor) {
		this.scale = scalingFactor;
	}

	@Override
	public StereoBuffer nextChunk() {
		StereoBuffer block = readSource(BLOCK_SIZE);
		if (block instanceof EndOfStream) {
			return block;
		}
		int framesRead = block.getLength();
		double[] leftChannel = block.getLeftChannel();
		double[] rightChannel = block.getRightChannel();
		// Scaled in place, e.g. factor 0.5 turns 0.8 into 0.4.
		for (int i = 0; i < framesRead; i++) {
			leftChannel[i] = scale * leftChannel[i];
			rightChannel[i] = scale * rightChannel[i];
		}
		return new StereoBuffer(leftChannel, rightChannel);
	}
}
