package app.audio.codec;

/**
 * Work space that belongs to one FlacEncodedBlock.
 */
public class ScratchBuffer {
}
