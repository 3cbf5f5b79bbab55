package app.audio.codec;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;
import java.io.Closeable;
import java.util.concurrent.Callable;

/**
 * Base for a cancellable unit of work. call() returns the item that process() gives back, and
 * progress is tracked with three counters that start at zero.
 */
public abstract class StepTask implements Closeable, Callable {

  // ========== listener ==========
  private Handler stepListener;

  // ========== config ==========
  private AudioFileItem item;
  private RepairJobSettings configModel;

  private long currentStep;
  // current size for update
  private long stepSize;
  // full size in connection to currentStep
  private long readCount;
  private volatile boolean active;

  public StepTask(final AudioFileItem item, final RepairJobSettings configModel) {
    this.item = item;
    this.configModel = configModel;
    stepSize = 0L;
    currentStep = 0L;
    readCount = 0L;
    active = true;
  }

  public final AudioFileItem execute() throws Exception {
    return process();
  }

  public abstract AudioFileItem process() throws Exception;

  // advances the current step by the step size and notifies the listener while below the read count
  protected void advanceStep() {
    // The check runs before the add, so currentStep can overshoot readCount. For example, with
    // readCount 10 and stepSize 4 it goes 4, 8, 12 and then stops. A stepSize of 0 notifies
    // without advancing.
    if (stepListener != null  && getCurrentStep() <  getReadCount()) {
      setCurrentStep(getCurrentStep() + getStepSize());
      stepListener.handle();
    }
  }

  public void setStepListener(Handler listener) {
    this.stepListener = listener;
  }

  public AudioFileItem getItem() {
    return item;
  }

  public void setItem(AudioFileItem item) {
    this.item = item;
  }

  public long getReadCount() {
    return readCount;
  }

  public void setReadCount(long readCounter) {
    this.readCount = readCounter;
  }

  public long getCurrentStep() {
    return currentStep;
  }

  public void setCurrentStep(long currentStep) {
    this.currentStep = currentStep;
  }

  public long getStepSize() {
    return stepSize;
  }

  public void setStepSize(long stepSize) {
    this.stepSize = stepSize;
  }

  public RepairJobSettings getConfigModel() {
    return configModel;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public void close() {
    // Closing only clears the active flag. The item and settings stay referenced, and subclasses
    // must poll isActive() themselves.
    setActive(false);
  }

  @Override
  public Object call() throws Exception {
    // Exceptions from process() propagate unchanged to whoever runs this Callable.
    return execute();
  }


  protected static class ReadBuffer extends AbstractSourceHolder{

    @Override
    public StereoBuffer nextChunk() {
      // Fixed at 1024 frames, the same size WriteBuffer uses.
      return  readSource(1024);
    }

  }

  protected static class WriteBuffer extends BaseAudioStage {

    @Override
    public StereoBuffer nextChunk() {
      return readSource(1024);
    }

  }
}
