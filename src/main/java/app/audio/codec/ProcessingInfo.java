/*
 * Builds a token template of processing details for a repair job, registering the date, name,
 * filter, sample rate, de-emphasis and ISPR values under fixed keys.
 */
package app.audio.codec;

import com.ixtavik.audiorepairengine.gui.main.RepairJobSettings;

public class ProcessingInfo extends TokenTemplate {


    public ProcessingInfo( RepairJobSettings config, String name) {
        register("Date", new DateStamp());
        register("Name", new ValueWrapper(name));

        // When the filter is off, Filter holds a false labeled flag and SampleRate falls back to
        // the fixed 44.1kHz text.
        if ( config.getFilterActive() ) {
            register("Filter", new ValueWrapper(config.getFilterType().getName()));
            register("SampleRate", new ValueWrapper(config.getSampleRate().getDisplayName()));
        }
        else {
            register("Filter", new LabeledBoolean(config.getFilterActive(), "Filter"));
            register("SampleRate", new ValueWrapper("44.1kHz"));
        }

        register("DeEmphasis", new LabeledBoolean(config.getDeEmphasisActive(), "DeEmphasis" ));
        register("ISPR", new LabeledBoolean(config.getSampleRepairActive(), "ISPR" ));
    }


    public ProcessingInfo() {

    }



    public boolean hasEntry( String name ) {
        return containsToken(name, "Name") && countTokens(name) >= 1;
    }

}
