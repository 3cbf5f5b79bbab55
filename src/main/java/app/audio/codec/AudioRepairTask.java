package app.audio.codec;

import java.io.IOException;

import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;

/**
 * The AudioRepairTask performs signal repair processing on a single
 * AudioFileItem input for the batch job.
 *
 */
public class AudioRepairTask extends StepTask implements Handler {

    // The gain processor used for sample repair.
    private final AutoGainFilter gainFilter;

    // The de-emphasis stage, which also reports its progress.
    private final FadeOutStep deEmphasisStep;

    // The chain of processors used during repair.
    private final PipelineBuilder chain;

    // Interface for preparation repair audio data processing.
    private final AudioController audioController;

    /**
     * Constructs a new AudioRepairTask.
     *
     * Instantiates the AutoGainFilter used for sample repair processing.
     * Instantiates the FadeOutStep used for De-emphasis and to report its progress
     * processing. Creates a new instance of the PipelineBuilder used for the
     * batch processing. Creates the AudioController used to perform
     * preparation repair audio data editing.
     *
     * @param item The AudioFileItem to be repaired.
     * @param configModel The RepairJobSettings for which repair settings are to
     * be checked.
     */
    public AudioRepairTask(AudioFileItem item, RepairJobSettings configModel) {
        // The base class is given the item and settings first, since later steps reach them
        // through getItem() and getConfigModel().
        super(item, configModel);
        // The gain filter is created once per task from the filter type the settings hold at
        // construction time.
        gainFilter = new AutoGainFilter(configModel.getFilterType());
        deEmphasisStep = new FadeOutStep();
        // Each task has its own builder, so processors added here are never shared with another
        // task's chain.
        chain = new PipelineBuilder();
        // Builds the preparation processing engine used for batch processing.
        audioController
                = new AudioController(new ProbeStep(), new SilenceDetector(),
                new Mp3Codec(), new ClipDetector(), new M4aDecoder(),
                new M4aSource());
    }

    /**
     * Performs audio repair signal repair processing on the AudioFileItem
     * stored in the task.
     *
     * Opens the file in the preparation section. If the open is not
     * successful the ERROR state is set and the item is returned. Otherwise
     * the MetaInformation is set and the tag of the file is read and set for
     * the item.
     *
     * The method then sets up the signal repair processing chain according to
     * the selected repair settings, runs it and completes the process by
     * closing the AudioController.
     *
     * @return The AudioFileItem that has been repaired.
     */
    @Override
    public AudioFileItem process() throws Exception {
        // Returns the item if the task has been stopped or the item is waiting.
        if (!isActive() || getItem().getState() == ItemState.WAITING) {
            // A stopped task, or an item already in WAITING, is returned unchanged without opening
            // or closing the controller.
            return getItem();
        }
        // Sets the progress listener to the item.
        setStepListener(this);
        // Opens the selected item and if unsuccessful closes the
        // repair section, sets the state to ERROR, and returns the
        // item.
        if (!audioController.open(getItem().getFile().getAbsolutePath())) {
            // The controller is closed even though the open failed, before the item is returned in
            // ERROR.
            getItem().setState(ItemState.ERROR);
            audioController.close();
            return getItem();
        } else {
            // Sets the MetaInformation from the repair section. 
            getConfigModel().setMetaInformation(audioController.getAudioInfo());
        }

        // A tag that cannot be read does not fail the repair; the item simply gets a null tag and
        // processing goes on.
        try {
            AudioFile audioFile = AudioFileIO.read(getItem().getFile());
            Tag tag = audioFile.getTag();
            getItem().setTag(tag);
        } catch (CannotReadException |
                IOException |
                ReadOnlyFileException |
                InvalidAudioFrameException |
                TagException error) {
            getItem().setTag(null);
        }

        // The chain is built only when at least one option is on; otherwise the item goes straight
        // to WAITING at 100% progress.
        if (getConfigModel().getSampleRepairActive() || getConfigModel().getDeEmphasisActive()) {
            // Initializes the processing chain.
            chain.setSource(new ControllerSource(audioController));
            // Checks if De-emphasis is active and adds its FadeOutStep if so. 
            if (getConfigModel()
                    .getDeEmphasisActive()) {
                // The order of adding sets the order of processing: the FadeOutStep, when present,
                // sits next to the source and feeds the AutoGainFilter.
                chain.addProcessor(deEmphasisStep);
            }
            // Checks if sample repair is active and adds its AutoGainFilter if so.
            if (getConfigModel()
                    .getSampleRepairActive()) {
                chain.addProcessor(gainFilter);
            }

            chain.setOutput(new ReadBuffer());
            // Builds the processing chain.
            AbstractSourceHolder preProcessor = chain.build();
            // Sets the step count as the size of the passed file set, divided
            // by its sample size, by its number of channels and by 100. 
            setStepSize((int) preProcessor
                    .getContext()
                    .getTotalBytes());
            // The step size is samples per channel per percent: 1,000,000 bytes / 2 bytes per
            // sample / 2 channels / 100 = 2,500.
            setStepSize(getStepSize() / preProcessor
                    .getContext()
                    .getBitDepth().getBytes());
            setStepSize(getStepSize() / preProcessor
                    .getContext()
                    .getChannels());
            setStepSize(getStepSize() / 100L);
            // Sets the current step to the step size and sets the state to PREPROCESSING.
            setCurrentStep(getStepSize());
            // The state is PREPROCESSING only for the duration of the loop below.
            getItem()
                    .setState(ItemState.PREPROCESSING);
            // Raises the thread's priority.
            Thread.currentThread()
                    .setPriority(Thread.NORM_PRIORITY + 3);
            // Loops until preparation processing is complete.
            ProcessingManager controller = ProcessingManager.getInstance();
            boolean endOfStream = false;
            // Used to store samples data and samples returned by the chain.
            StereoBuffer chunk;
            while (isActive() && !endOfStream) {
                try {
                    // The wait runs on the manager's monitor, and the loop re-checks the state
                    // after every wake-up, so it resumes only once the state is no longer PAUSED.
                    synchronized (controller) {
                        while (controller.getState() == ControllerState.PAUSED) {
                            controller.wait();
                        }
                    }
                    // Gets the chunk from the chain. The loop ends once an
                    // EndOfStream is returned while the task is active and
                    // not interrupted.
                    chunk = preProcessor.nextChunk();
                    // When the thread is interrupted or the task is stopped, an EndOfStream is not
                    // treated as completion, so neither the statistics nor WAITING are set.
                    endOfStream = (chunk instanceof EndOfStream)
                            && !Thread.currentThread()
                                    .isInterrupted()
                            && isActive();
                    if (!endOfStream) {
                        // The read count grows by the length of each chunk that is not an end
                        // marker.
                        setReadCount(getReadCount() + chunk.getLength());
                        // Increases the step count.
                        advanceStep();
                    } else {
                        // Sets the preparation processing statistics.
                        if (getConfigModel()
                                .getDeEmphasisActive()) {
                            // This value is replaced by the 100 set a few lines below, so the item
                            // always finishes at 100.
                            getItem().setPreProgressValue(deEmphasisStep.getProgressValue());
                        }
                        if (getConfigModel()
                                .getSampleRepairActive()) {
                            // The gain is computed only after the filter has seen every chunk of
                            // the file.
                            getItem()
                                    .setScalingFactor(gainFilter
                                            .computeGain());
                        }
                        // Completion always sets preparation progress to 100, whichever options
                        // ran.
                        getItem().setPreProgressValue(100);
                        // Sets the item state to WAITING.
                        getItem()
                                .setState(ItemState.WAITING);
                    }
                } catch (Exception error) {
                    // Sets the state to ERROR and closes the repair controller
                    // if processing failed.
                    getItem().setState(ItemState.ERROR);
                    // Setting endOfStream stops the loop; the code after the loop, including the
                    // final close, still runs.
                    audioController.close();
                    endOfStream = true;
                }
            }
            // Closes  the read, buffer, and signal chain.
            preProcessor.reset();
        } else {
            // Sets the preparation progress to 100%.  
            getItem().setPreProgressValue(100);
            // Sets the item state to WAITING.
            getItem().setState(ItemState.WAITING);
        }
        // Reached on both branches, so the controller is closed for every item that opened
        // successfully.
        audioController.close();
        return getItem();
    }

    /**
     * Triggers progress updating.
     *
     * Increments the item's preparation progress value.
     */
    @Override
    public void handle() {
        // Increments the item's preparation progress value.
        getItem()
                .incrementPreProgressValue();
    }

}
