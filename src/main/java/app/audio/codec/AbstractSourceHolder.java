package app.audio.codec;

/**
 * Holds an optional source unit; getContext and readSource need it set, while release and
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

	/**
	 * Links this unit to the stage before it in the chain.
	 */
	public void setChainLink(ChainLink link) {
		setSourceUnit(link);
	}
	
	public AudioInfo getContext() {
		return sourceUnit.getInfo();
	}
	
	protected StereoBuffer readSource(int frames) {
		return sourceUnit.getBlock(frames);
	}
	
	public void release() { }

	/**
	 * Nothing to ready here; units that need their upstream's format do it in their own prepare.
	 */
	@Override
	public void prepare() { }

	@Override
	public void reset() { }
	
	

}
