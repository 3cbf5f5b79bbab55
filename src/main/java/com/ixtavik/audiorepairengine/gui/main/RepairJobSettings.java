/*
 * Holds the options for one repair job. These cover which steps run (sample repair, filter,
 * de-emphasis), output folder use, overwriting, the grammar string, filter type, output file type,
 * compression level and sample rate. The sample rate comes in as a plain integer and is mapped to
 * the SampleRate enum. All options are final; only the meta information can be set later, and copy
 * rebuilds the settings from the final values without it.
 */
package com.ixtavik.audiorepairengine.gui.main;

import app.audio.codec.AudioFileType;
import app.audio.codec.AudioInfo;
import app.audio.codec.FilterType;

/**
 * POJO data class for repair process settings.
 *
 */
public class RepairJobSettings {

    /**
     * Enumerator with available sampling rates for audio files.
     */
    public static enum SampleRate {
        /**
         * Each constant pairs a rate in hertz with the label used for display.
         */
        HZ_44100(44100, "44.1kHz"),
        HZ_88200(88200, "88.2kHz");

        private final int sampleRate;
        private final String displayName;

        private SampleRate(final int sampleRate, final String name) {
            this.sampleRate = sampleRate;
            this.displayName = name;
        }

        public int getSampleRate() {
            return this.sampleRate;
        }

        public String getDisplayName() {
            return this.displayName;
        }

        /**
         * Linear search over the constants; a rate with no constant, such as 48000, yields null
         * rather than an exception.
         */
        public static SampleRate fromSampleRate(final int sampleRate) {
            for (final SampleRate value : SampleRate.values()) {
                if (value.getSampleRate() == sampleRate) {
                    return value;
                }
            }
            return null;
        }
    }

    private final boolean outputFolderActive;
    private final boolean sampleRepairActive;
    private final boolean filterActive;
    private final boolean overrideFile;
    private final boolean deEmphasisActive;

    private final int compressionLevel;
    private final SampleRate sampleRate;
    private final String outputPath;
    private final String grammar;
    private final FilterType filterType;
    private final AudioFileType fileType;

    /**
     * The only field that can change after construction, through setMetaInformation.
     */
    private AudioInfo<?> metaInformation;

    /**
     * POJO class to store and copy the parameters required to perform a repair
     * job.
     */
    RepairJobSettings(final boolean sampleRepair, final boolean filterActive, final boolean outputFolderActive,
        final boolean overrideFile, final boolean deEmphasisActive, final String outputPath, final String grammar,
        final FilterType filterType, final int sampleRate, final AudioFileType fileType, final int compressionLevel) {
        this.outputFolderActive = outputFolderActive;
        this.outputPath = outputPath;
        this.overrideFile = overrideFile;
        this.deEmphasisActive = deEmphasisActive;
        this.sampleRepairActive = sampleRepair;
        this.filterActive = filterActive;
        this.filterType = filterType;
        // An unsupported integer rate leaves this field null, since fromSampleRate returns null
        // for it.
        this.sampleRate = SampleRate.fromSampleRate(sampleRate);
        this.fileType = fileType;
        this.grammar = grammar;
        this.compressionLevel = compressionLevel;
    }

    public String getGrammar() {
        return this.grammar;
    }

    public boolean getOutputFolderActive() {
        return this.outputFolderActive;
    }

    public boolean getSampleRepairActive() {
        return this.sampleRepairActive;
    }

    public boolean getFilterActive() {
        return this.filterActive;
    }

    public boolean getOverrideFile() {
        return this.overrideFile;
    }

    public boolean getDeEmphasisActive() {
        return this.deEmphasisActive;
    }

    public FilterType getFilterType() {
        return this.filterType;
    }

    public RepairJobSettings.SampleRate getSampleRate() {
        return this.sampleRate;
    }

    public AudioFileType getFileType() {
        return this.fileType;
    }

    public String getOutputPath() {
        return this.outputPath;
    }

    public int getCompressionLevel() {
        return this.compressionLevel;
    }

    public void setMetaInformation(final AudioInfo<?> metaInformation) {
        this.metaInformation = metaInformation;
    }

    /**
     * Turns the enum back into its hertz value so the constructor maps it again. metaInformation
     * is not passed along, so the copy starts without it until setMetaInformation is called.
     */
    public RepairJobSettings copy() {
        return new RepairJobSettings(this.sampleRepairActive, this.filterActive, this.outputFolderActive,
            this.overrideFile, this.deEmphasisActive, this.outputPath, this.grammar, this.filterType,
            this.sampleRate.getSampleRate(), this.fileType, this.compressionLevel);
    }
}
