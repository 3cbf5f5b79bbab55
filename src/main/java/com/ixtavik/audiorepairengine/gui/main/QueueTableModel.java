/*
 * Backs the Swing table that shows the repair queue, with one row per AudioFileItem giving its
 * file name, state label and progress bar, and no editable cells. addItem links each item back to
 * this model, so later changes to an item refresh the table. Each add, removal and clear fires a
 * full data-changed event on the calling thread.
 */
package com.ixtavik.audiorepairengine.gui.main;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class QueueTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private static final String[] COLUMN_NAMES = { "Track", "State", "Progress" };
    private static final boolean[] EDITABLE_COLUMNS = { false, false, false };

    private final ArrayList<AudioFileItem> items;

    public QueueTableModel() {
        super();
        this.items = new ArrayList<>(0);
    }

    @Override
    public String getColumnName(final int column) {
        return QueueTableModel.COLUMN_NAMES[column];
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return QueueTableModel.EDITABLE_COLUMNS[columnIndex];
    }

    @Override
    public int getRowCount() {
        return this.items.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final AudioFileItem row = this.items.get(rowIndex);
        switch (columnIndex) {
        case 0:
            return row.getFile().getName();

        case 1:
            return row.getState().getLabel();

        case 2:
            // The cell value is the item's JProgressBar component itself, updated to the current
            // total on each read.
            return row.getProgressBar();
        default:
        }
        return null;
    }

    public synchronized void addItem(final AudioFileItem item) {
        if (item != null) {
            item.setTableModel(this);
            this.items.add(item);
            this.fireTableDataChanged();
        }
    }

    /**
     * An index outside 0 to size minus 1 is ignored rather than thrown.
     */
    public synchronized void removeItem(final int index) {
        if (index >= 0 && index < this.items.size()) {
            this.items.remove(index);
            this.fireTableDataChanged();
        }
    }

    /**
     * Returns null for an out-of-range index, e.g. getItem(3) on a three-row queue.
     */
    public synchronized AudioFileItem getItem(final int index) {
        if (index >= 0 && index < this.getRowCount()) {
            return this.items.get(index);
        }
        return null;
    }

    public synchronized void clearItems() {
        this.items.clear();
        this.fireTableDataChanged();
    }
}
