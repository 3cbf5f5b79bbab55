package app.audio.codec;

/**
 * One choice of the thread-count combo: how many files are processed at once.
 */
public class ThreadCountItem {

    private final Integer value;

    public ThreadCountItem(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * For example "1 file at a time" or "4 files at a time".
     */
    @Override
    public String toString() {
        return value == 1 ? "1 file at a time" : value + " files at a time";
    }
}
