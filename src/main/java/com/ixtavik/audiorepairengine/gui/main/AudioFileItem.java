/*
 * Tracks one queued audio file through the repair steps. It holds the input file, an output path
 * relative to a target, the current ItemState, pre- and post-processing progress counters, a
 * scaling factor and a tag. Each state or progress setter schedules a full table refresh on the
 * Swing event thread through the QueueTableModel that addItem attached, so worker threads can
 * update items. The table reads the combined progress through getProgressBar, which writes pre
 * plus post into one bar with a range of 0 to 200.
 */
package com.ixtavik.audiorepairengine.gui.main;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JProgressBar;

import org.jaudiotagger.tag.Tag;

/**
 * POJO data class for audio file, which will be processed.
 *
 */
public class AudioFileItem {
    /**
     * Created once and reused on every read, so the table always renders this same component for
     * the item.
     */
    private final JProgressBar progressBar;

    private File file;
    private Path relativeOutputPath;
    private ItemState state;
    private QueueTableModel tableModel;
    private int preProgressValue;
    private int postProgressValue;
    private double scalingFactor;

    private Tag tag;

    /**
     * POJO Item class for repair process queue items.
     *
     * @param file
     *            the {@link File} instance, which will be processed
     */
    public AudioFileItem(final File file, final Path relativeOutputPath) {
        this.file = file;
        this.state = ItemState.PENDING;
        this.preProgressValue = 0;
        this.postProgressValue = 0;
        this.scalingFactor = 1.0;
        this.relativeOutputPath = relativeOutputPath;
        // The range 0 to 200 holds the sum of both counters, e.g. pre 100 plus post 50 shows as
        // 150, three quarters full.
        this.progressBar = new JProgressBar(0, 200);
    }

    /**
     * Moves back one step along the ItemState fallback chain and clears the counter of the phase
     * to be redone. POSTPROCESSING falls to WAITING and zeroes post progress but keeps pre
     * progress. PREPROCESSING, WAITING, ENCODING and TAGGING fall to PENDING and zero pre progress
     * only. States with a null fallback stay as they are.
     */
    public void stepBack() {
        if (state.getFallbackState() != null) {
            // Assigned directly instead of through setState; the table refresh comes from the
            // progress setter in the switch, which both reachable fallback states call.
            state = state.getFallbackState();

            switch (state) {
            case WAITING:
                this.setPostProgressValue(0);
                break;

            case PENDING:
                this.setPreProgressValue(0);
                break;

            default:
            }
        }
    }

    /**
     * Unlike stepBack, this clears both counters whatever the current state.
     */
    public void reset() {
        this.setState(ItemState.PENDING);
        this.setPreProgressValue(0);
        this.setPostProgressValue(0);
    }

    public File getFile() {
        return this.file;
    }

    public ItemState getState() {
        return this.state;
    }

    public void setState(final ItemState state) {
        this.state = state;
        this.notifyTableModel();
    }

    public Tag getTag() {
        return this.tag;
    }

    public void setTag(final Tag audioFileTags) {
        this.tag = audioFileTags;
    }

    public synchronized void setPreProgressValue(final int preProgressValue) {
        this.preProgressValue = preProgressValue;
        this.notifyTableModel();
    }

    public synchronized void incrementPreProgressValue() {
        this.preProgressValue += 1;
        this.notifyTableModel();
    }

    public synchronized int getPostProgressValue() {
        return this.postProgressValue;
    }

    public synchronized void setPostProgressValue(final int postProgressValue) {
        this.postProgressValue = postProgressValue;
        this.notifyTableModel();
    }

    public synchronized void incrementPostProgressValue() {
        this.postProgressValue += 1;
        this.notifyTableModel();
    }

    public synchronized int getTotalProgressValue() {
        return this.preProgressValue + this.postProgressValue;
    }

    public double getScalingFactor() {
        return this.scalingFactor;
    }

    public void setScalingFactor(final double scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public void setTableModel(final QueueTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public JProgressBar getProgressBar() {
        // Syncs the bar to the current total before handing it out, so each table paint shows
        // fresh progress.
        this.progressBar.setValue(this.getTotalProgressValue());
        return this.progressBar;
    }

    /**
     * Queued with invokeLater because counters may change on worker threads while Swing models
     * must fire on the event thread; before addItem attaches a model this does nothing.
     */
    private void notifyTableModel() {
        if (this.tableModel != null) {
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    AudioFileItem.this.tableModel.fireTableDataChanged();
                }

            });
        }
    }

    public Path getRelativeOutputPath() {
        return this.relativeOutputPath;
    }
}
