package app.audio.codec;

import java.nio.ByteBuffer;

/**
 * Helper class which builds a meta data buffer from a meta data object using the given creator
 */
public final class MetaBufferBuilder {

    /**
     * The result is exactly what the creator returns.
     */
    public static ByteBuffer build(AudioInfo metaInformation, MetaCreator creator) {

        return creator.create(metaInformation);
    }

}
