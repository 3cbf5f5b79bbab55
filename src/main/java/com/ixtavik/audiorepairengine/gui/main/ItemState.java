package com.ixtavik.audiorepairengine.gui.main;

import java.util.ResourceBundle;

public enum ItemState {
    /**
     * A fallback must be declared above the constant naming it, or it is still null here. A null
     * fallback makes stepBack leave that state unchanged.
     */
    PENDING(null), PREPROCESSING(ItemState.PENDING), WAITING(ItemState.PENDING), POSTPROCESSING(
            ItemState.WAITING), ENCODING(ItemState.PENDING), ERROR(null), TAGGING(
            ItemState.PENDING), PASS(null), ISP_CORRECTED(null), FILTERED_ISP_CORRECTED(null), FILTERED(
            null), IGNORED(null);

    private final ItemState fallbackState;
    private final String label;

    private ItemState(final ItemState fallbackState) {
        this.fallbackState = fallbackState;
        // Loaded during enum initialisation; a missing bundle or key makes the whole enum fail.
        this.label = ResourceBundle.getBundle("com/ixtavik/audiorepairengine/gui/main/StateBundle").getString(
                this.name());
    }

    public ItemState getFallbackState() {
        return this.fallbackState;
    }

    public String getLabel() {
        return this.label;
    }
}
