package app.audio.codec;

/**
 * A version made of a fixed number of numeric parts, read from a string such as "1.2.0.3"; parts
 * the string lacks count as 0, parts beyond the count are dropped.
 */
public class AppVersion {

    private final int[] parts;

    public AppVersion(String version, String separatorRegex, SizeSource partCount) {
        parts = new int[partCount.getSize()];
        String[] fields = version.split(separatorRegex);
        for (int i = 0; i < parts.length && i < fields.length; i++) {
            parts[i] = Integer.parseInt(fields[i].trim());
        }
    }

    /**
     * The first count parts joined by '.', e.g. 2 gives "1.2" for version 1.2.0.3.
     */
    public String toVersionString(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count && i < parts.length; i++) {
            if (i > 0) {
                text.append('.');
            }
            text.append(parts[i]);
        }
        return text.toString();
    }

    /**
     * Compares part by part from the first; the first differing part decides.
     */
    public boolean isOlderThan(AppVersion other) {
        for (int i = 0; i < parts.length && i < other.parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                return parts[i] < other.parts[i];
            }
        }
        return parts.length < other.parts.length;
    }
}
