package app.audio.codec;

/**
 * Holds an optional source unit; getContext and allocateFrames need it set, while release and
 * reset do nothing here.
 */
public abstract class AbstractSourceHolder implements SourceHolder, UnitProvider {
	
	private StereoBlockSource sourceUnit;

	public AbstractSourceHolder(StereoBlockSource sourceUnit) {
		this.sourceUnit = sourceUnit;
	}
	
	public AbstractSourceHolder() {
		this(null);
	}
	
	@Override
	public StereoBlockSource getUnit() {
		return sourceUnit;
	}

	public void setSourceUnit(StereoBlockSource sourceUnit) {
		this.sourceUnit = sourceUnit;
	}
	
	public AudioInfo getContext() {
		return sourceUnit.getInfo();
	}
	
	protected StereoBuffer allocateFrames(int frames) {
		return sourceUnit.getBlock(frames);
	}
	
	public void release() { }

	@Override
	public void reset() { }
	
	

}
