/*
 * Size source that always reports a fixed size of 4.
 */
package app.audio.codec;

public class FourByteSize implements SizeSource {

    @Override
    public int getSize() {
        return 4;
    }

}
