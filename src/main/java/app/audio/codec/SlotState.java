package app.audio.codec;

/**
 * An enumeration that defines the possible status of slots.
 */
public enum SlotState {
    /**
     * When a slot has an object assigned to it. 
     */
    ACTIVE, 
    /**
     * When a slot has no object assigned to it.
     */
    FREE;
}
