/*
 * Lists FLAC compression levels 0 through 8. Each pairs its numeric level with a display label
 * that toString returns, marking 0 fast, 5 recommended and 8 slow.
 */
package app.audio.codec;

public enum FlacCompressionLevel {

    FLAC_0 (0,  "0 - fast"),
    FLAC_1 (1,  "1"),
    FLAC_2 (2,  "2"),
    FLAC_3 (3,  "3"),
    FLAC_4 (4,  "4"),
    FLAC_5 (5,  "5 - recommended"),
    FLAC_6 (6,  "6"),
    FLAC_7 (7,  "7"),
    FLAC_8 (8,  "8 - slow"),
    ;

    private final String label;
    private final int level;

    FlacCompressionLevel( int level, String label ) {
        this.label = label;
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }


    @Override
    public String toString() {
        return label;
    }

}
