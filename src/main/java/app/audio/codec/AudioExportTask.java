/*
 * Renders one table row's audio file through a chain of processing steps chosen from the job
 * settings, writes the result, then copies the source file's tags onto it. process opens the file,
 * adds the steps, works out the output folder and name, and pulls chunks until end of stream,
 * waiting while the shared ProcessingManager is paused and moving the row through its states. For
 * FLAC output the chain writes a temporary WAV first. encodeFlac turns that WAV into a FLAC at a
 * unique or overwritten path, and copyTags then tags it. handle is registered as the step listener
 * and advances the row's progress value.
 */
package app.audio.codec;

import com.ixtavik.audiorepairengine.AudioRepairEngine;
import com.ixtavik.audiorepairengine.gui.main.AudioFileItem;
import com.ixtavik.audiorepairengine.gui.main.ItemState;
import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;
import com.ixtavik.flac.encoder.FlacEncoder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentFieldKey;
import org.jaudiotagger.tag.vorbiscomment.VorbisCommentTagField;

public class AudioExportTask extends StepTask implements Handler {

    private final AudioFileItem tableItem;
    private final PipelineBuilder pipeline;
    private final AudioController audioController;
    private final ActivationManager activationManager;
    /**
     * Built on each process call from the settings and the source's base name; it expands the
     * naming grammar into the output name.
     */
    private ProcessingInfo namer;
    /**
     * Writer for the current run: a temporary WAV when the output is FLAC, otherwise the final
     * file. It is discarded on failure or cancellation and reset at the end of process.
     */
    private AudioFileWriter outputFile;

    /**
     * Creates new task for postprocessing worker with initialized AudioFile
     *
     * @param tableItem Row from the postprocessing table
     * @param configModel Config model of current postprocessor
     */
    public AudioExportTask(AudioFileItem tableItem, RepairJobSettings configModel) {
        // No item is passed to the base task; process calls setItem with tableItem before anything
        // reads getItem.
        super(null, configModel);
        this.tableItem = tableItem;
        this.pipeline = new PipelineBuilder();
        // One controller per task. It is opened on the row's file in process and closed when the
        // chain fails to build, when a chunk fails, and at the end of the run.
        this.audioController = new AudioController(new ProbeStep(), new SilenceDetector(), new Mp3Codec(), 
                new ClipDetector(), new M4aDecoder(), new M4aSource());
        this.activationManager = ActivationManager.getInstance();
    }

    @Override
    public AudioFileItem process() throws Exception {
        setItem(tableItem);
        // An inactive task returns the row untouched, before the controller is opened or any step
        // is added.
        if (!isActive()) {
            return getItem();
        }
        // Rows the analysis left in ERROR are not rendered.
        if (getItem().getState() != ItemState.ERROR) {
            // Registers handle as this task's step listener, so the step callbacks drive the row's
            // progress value.
            setStepListener(this);
            audioController.open((getItem().getFile().getAbsolutePath()));
            pipeline.setSource(new ControllerSource(audioController));
            // Processors are added in the order of these calls; which ones are added depends on
            // the activation state and the repair, filter and sample-rate settings.
            if (activationManager.getState() == SlotState.FREE) {
                pipeline.addProcessor(new LimitedSource());
            }

            if (getConfigModel().getDeEmphasisActive()) {
                pipeline.addProcessor(new FadeOutStep());
            }

            // Scaling is added only when repair or de-emphasis is on and the row's factor is below
            // 1. A factor of 0.8 adds a ScalingFilter; a factor of 1.0 adds none.
            if ((getConfigModel().getSampleRepairActive() ||
                    getConfigModel().getDeEmphasisActive()) && getItem().getScalingFactor() < 1) {
                pipeline.addProcessor(new ScalingFilter(getItem().getScalingFactor()));
            }

            if (getConfigModel().getFilterActive()) {
                pipeline.addProcessor(new ResampleStep(getConfigModel().getFilterType()));
                // At 44,100 Hz a HalfRateResampler follows the ResampleStep; other rates get the
                // ResampleStep alone.
                if (getConfigModel().getSampleRate() == 
                        RepairJobSettings.SampleRate.HZ_44100) {
                    pipeline.addProcessor(new HalfRateResampler());
                }
            }

            pipeline.addProcessor(new NormalizeStep());

            // WriteBuffer is added only when the filter is off and no scaling correction applies,
            // that is, when repair is off or the factor is at least 1.
            if ((!getConfigModel().getSampleRepairActive()
                    || getItem().getScalingFactor() >= 1) && !getConfigModel().getFilterActive()) {
                pipeline.addProcessor(new WriteBuffer());
            }

            //Determine the filename
            String extension = FileExtensions.getExtension(getItem().getFile().getName());
            String name = getItem().getFile().getName();
            // Strips the extension and its dot: with extension "mp3", "song.mp3" becomes "song".
            name = name.substring(0, name.length() - (extension.length() + 1));
            String path = getItem().getFile().getParent();

            if (getConfigModel().getOutputFolderActive()) {
                File outputFolder = new File(getConfigModel().getOutputPath());
                String relativeOutputDir;
                try {
                    // Any exception while deriving the relative folder falls back to an empty
                    // string, which puts the file directly in the output folder.
                    relativeOutputDir = getItem().getRelativeOutputPath().getParent().toString();
                } catch (Exception ex) {
                    relativeOutputDir = "";
                }
                File filePath = new File(outputFolder, relativeOutputDir);
                path = filePath.getAbsolutePath();
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
            }

            namer = new ProcessingInfo(getConfigModel(), name);

            // From here on, name is the expanded output base name without an extension.
            name = namer.expand(getConfigModel().getGrammar());
            // FLAC renders to a temporary WAV that is encoded after end of stream. Every other
            // type writes straight to the final path, with the override flag passed to the writer.
            switch (getConfigModel().getFileType()) {
                case FLAC:
                    File flacTemp = AudioRepairEngine.getInstance().createTempFile();
                    outputFile = new AudioFileWriter(flacTemp, AudioFileType.WAV);
                    pipeline.setOutput(outputFile);
                    break;
                default:
                    outputFile = new AudioFileWriter(path + File.separatorChar + name + "." + getConfigModel().getFileType().getExtension(),
                            getConfigModel().getFileType(), getConfigModel().getOverrideFile());
                    pipeline.setOutput(outputFile);
            }

            if (pipeline.isReady()) {
                AbstractSourceHolder postProcessor;
                try {
                    postProcessor = pipeline.build();
                    // The step size is total / sample bytes / channel count / 100, using integer
                    // division. For example, 1,000,000 / 2 / 2 / 100 gives 2,500.
                    setStepSize((int) postProcessor.getContext().getTotalBytes());
                    setStepSize(getStepSize() / postProcessor.getContext().getBitDepth().getBytes());
                    setStepSize(getStepSize() / postProcessor.getContext().getChannels());
                    setStepSize(getStepSize() / 100L);
                    // The step counter starts at one full step size.
                    setCurrentStep(getStepSize());
                } catch (RuntimeException ex) {
                    // A chain that can't be built or started, such as an output whose header
                    // can't be written, releases the input and the partial output first.
                    audioController.close();
                    outputFile.discard();
                    throw ex;
                }

                getItem().setState(ItemState.POSTPROCESSING);
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 2);

                ProcessingManager controller = ProcessingManager.getInstance();
                while (isActive()) {
                    try {
                        //pause for the controller manager
                        //wait
                        synchronized (controller) {
                            while (controller.getState() == ControllerState.PAUSED) {
                                controller.wait();
                            }
                        }
                        StereoBuffer chunk = postProcessor.nextChunk();
                        // Finishing runs only on end of stream while the thread is not interrupted
                        // and the task is still active.
                        if ((chunk instanceof EndOfStream) && (!Thread.currentThread().isInterrupted()) && isActive()) {
                            if (getConfigModel().getFileType() == AudioFileType.FLAC) {
                                getItem().setState(ItemState.ENCODING);

                                // The WAV writer is reset before its file is handed to the FLAC
                                // encoder.
                                outputFile.reset();

                                // name now holds the absolute path of the encoded FLAC, which
                                // copyTags uses below instead of the temporary WAV.
                                name = encodeFlac(outputFile.getFile().getAbsolutePath(), path + File.separatorChar + name + "." + getConfigModel().getFileType().getExtension(),
                                        getConfigModel().getCompressionLevel());
                            }

                            getItem().setState(ItemState.TAGGING);

                            if (getConfigModel().getFileType() == AudioFileType.FLAC) {
                                // Any runtime exception raised while tagging reaches the catch
                                // below and marks the row ERROR.
                                copyTags(new File(name), getItem().getTag());
                            } else {
                                copyTags(outputFile.getFile(), getItem().getTag());
                            }
                            getItem().setPostProgressValue(100);
                            // Final state: repair on with factor 0.9 and filter on gives
                            // FILTERED_ISP_CORRECTED, and with the filter off gives ISP_CORRECTED.
                            // Repair off, or factor 1.0, gives FILTERED or PASS depending on the
                            // filter.
                            if (getConfigModel().getSampleRepairActive() && getItem().getScalingFactor() < 1) {
                                if (getConfigModel().getFilterActive()) {
                                    getItem().setState(ItemState.FILTERED_ISP_CORRECTED);
                                } else {
                                    getItem().setState(ItemState.ISP_CORRECTED);
                                }
                            } else {
                                if (getConfigModel().getFilterActive()) {
                                    getItem().setState(ItemState.FILTERED);
                                } else {
                                    getItem().setState(ItemState.PASS);
                                }
                            }
                            postProcessor.reset();
                            break;
                        }
                        // The read count accumulates the length of each chunk pulled.
                        setReadCount(getReadCount() + chunk.getLength());
                        advanceStep();
                    } catch (Exception e) {
                        getItem().setState(ItemState.ERROR);
                        audioController.close();
                        outputFile.discard();
                        break;
                    }
                }
                // A task deactivated during rendering drops its partial output.
                if (!isActive()) {
                    outputFile.discard();
                }
            } else {
                // If the chain isn't ready the row is marked ERROR without rendering, but the
                // controller is still closed below.
                getItem().setState(ItemState.ERROR);
            }
            audioController.close();
            outputFile.reset();
            return getItem();
        } else {
            return getItem();
        }
    }

    /**
     * Encodes the wav input to flac and copies the result to the output
     *
     * @param input Input wav file name
     * @param output Result flac file name
     * @param compressionLevel Compression level of encoding
     * @return File name of new flac
     * @throws Exception Failed to encode file
     */
    private String encodeFlac(String input, String output, int compressionLevel) throws Exception {
        // The unique name is chosen before encoding and is used only when overriding is off.
        String outputName = uniqueFileName(output);
        FlacEncoder.create()
                .setCompressionLevel(compressionLevel)
                .setInputFile(new File(input))
                .encode();

        // The encoder's output is looked for next to the input with its extension replaced:
        // "/tmp/x.wav" gives "/tmp/x.flac".
        File encoderFile = new File(input.substring(0, input.lastIndexOf('.')) + ".flac");
        if (!getConfigModel().getOverrideFile()) {
            // Files.copy without REPLACE_EXISTING fails if the target exists, which the unique
            // name avoids. With overriding on, the requested name is replaced instead and
            // returned.
            Files.copy(encoderFile.toPath(), new File(outputName).toPath());
        } else {
            Files.copy(encoderFile.toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
            outputName = output;
        }

        // Both intermediates are removed: the WAV through the engine's temp-file registry, the
        // FLAC by a direct delete.
        AudioRepairEngine.getInstance().removeTempFile(new File(input));
        Files.delete(encoderFile.toPath());

        return new File(outputName).getAbsolutePath();
    }

    /**
     * Create a unique file name for rendered flac files in case the rendered
     * file has the same name as an existing file
     *
     * @param output Current output file name of destination audio file
     * @return Incremented unique name of a file
     */
    private String uniqueFileName(String output) {
        File file = new File(output);
        // output must contain a '.', otherwise lastIndexOf returns -1 and substring throws.
        String filePath = output.substring(0, output.lastIndexOf('.'));
        String fileExtension = output.substring(output.lastIndexOf('.'), output.length());
        int number = 1;
        // Each try appends a number to the original base, so the numbers don't stack: with
        // "b.flac" and "b 1.flac" both present, "b.flac" gives "b 2.flac".
        while (file.exists()) {
            file = new File(filePath + " " + number + fileExtension);
            number++;
        }
        return file.getAbsolutePath();
    }

    /**
     * Copy tags from the one audio file to another. Will copy default fields
     * and artwork.
     *
     * @param file Destination audio file
     * @param audioFileTags Tag of the rendered audio file to copy from
     */
    private void copyTags(File file, Tag audioFileTags) {
        // A missing destination or a null or empty source tag returns silently with nothing
        // written.
        if ((file == null) || !file.exists() || (audioFileTags == null) || audioFileTags.isEmpty()) {
            return;
        }
        AudioFile audioFile;
        try {
            audioFile = AudioFileIO.read(file);
            if (audioFile != null) {
                Tag outputTag = audioFile.getTagOrCreateDefault();

                //Copy default fields
                for (FieldKey key : FieldKey.values()) {
                    try {
                        if (audioFileTags.hasField(key)) {
                            for (String sourceTagValue : audioFileTags.getAll(key)) {
                                outputTag.addField(key, sourceTagValue.trim());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                //Copy vorbiscomment fields, failures for unsupported formats are ignored
                for (VorbisCommentFieldKey key : VorbisCommentFieldKey.values()) {
                    boolean containsValue = false;
                    try {
                        if (audioFileTags.hasField(key.getFieldName())) {
                            for (TagField sourceField : audioFileTags.getFields(key.getFieldName())) {
                                String tagValue = sourceField.toString().trim();
                                // Reset for each source field, so one field's match doesn't
                                // suppress the next.
                                containsValue = false;
                                VorbisCommentTagField vorbisCommentTagField = new VorbisCommentTagField(key.getFieldName(), tagValue);

                                //check if value already set
                                List<TagField> fields = outputTag.getFields(key.getFieldName());
                                for (TagField field : fields) {
                                    if (field.toString().equals(tagValue)) {
                                        containsValue = true;
                                    }
                                }
                                if (!containsValue) {
                                    outputTag.addField(vorbisCommentTagField);
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                //Copy artwork
                outputTag.deleteArtworkField();
                // FLAC tags keep pictures as metadata blocks, which are converted to Artwork
                // before being added.
                if (audioFileTags instanceof FlacTag) {
                    List<MetadataBlockDataPicture> images = ((FlacTag) audioFileTags).getImages();
                    for (MetadataBlockDataPicture image : images) {
                        Artwork artwork = ArtworkFactory.createArtworkFromMetadataBlockDataPicture(image);
                        outputTag.addField(artwork);
                    }
                } else {
                    List<Artwork> artworkList = audioFileTags.getArtworkList();
                    for (Artwork artwork : artworkList) {
                        outputTag.addField(artwork);
                    }
                }

                //Build audio file
                audioFile.setTag(outputTag);

                //Commit to file
                audioFile.commit();
            }
        } catch (CannotReadException | IOException | TagException | ReadOnlyFileException | InvalidAudioFrameException | CannotWriteException ex) {
            Logger.getLogger(AudioExportTask.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void handle() {
        // For FLAC the rendering progress stops at 80 and leaves the rest for encoding and
        // tagging, which process completes by setting 100. Other types keep incrementing.
        if (getItem().getPostProgressValue() >= 80) {
            if (getConfigModel().getFileType() == AudioFileType.FLAC) {
                return;
            }
        }
        getItem().incrementPostProgressValue();
    }
}
