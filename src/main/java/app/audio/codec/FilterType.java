package app.audio.codec;

/**
 * The upsampling filters; the name is what the [Filter] token of the file-name pattern shows.
 */
public enum FilterType {
    FIR("FIR"), FIRSLOW("FIR slow");

    private final String name;

    FilterType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
