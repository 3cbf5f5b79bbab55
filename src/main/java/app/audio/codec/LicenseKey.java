/*
 * Holds a key of exactly seven parts, storing the given array itself. Input with any other count
 * leaves all seven parts null, and toString then prints null-null-null-null-null-null-null.
 */
package app.audio.codec;

public class LicenseKey {

    private final String[] parts;

    public LicenseKey(String... subKey) {
        if (subKey.length == 7) {
            this.parts = subKey;
        } else {
            this.parts = new String[7];
        }
    }

    public LicenseKey(String subKeys) {
        // split drops trailing empty strings, so a key that ends in a dash yields six parts.
        this(subKeys.split("-"));
    }

    public String getPart(int i) {
        return this.parts[i];
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 6; ++i) {
            builder.append(this.parts[i]).append("-");
        }
        builder.append(this.parts[6]);

        return builder.toString();
    }
}
