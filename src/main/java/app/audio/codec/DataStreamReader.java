/*
 * Wraps an InputStream as a DataInputStream and adds no behavior.
 */
package app.audio.codec;

import java.io.DataInputStream;
import java.io.InputStream;

public class DataStreamReader extends DataInputStream {

    public DataStreamReader(InputStream in) {
        super(in);
    }
}
