package com.ixtavik.audiorepairengine.gui.main;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a row's progress bar, which QueueTableModel gives as the cell value of the progress column.
 */
public class ProgressCellRenderer implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return (JProgressBar) value;
    }
}
