/*
 * Lets the user choose the columns a time series chart plots, the axis of each, and a custom date
 * format for the time axis. The constructor presets the table from the current variables and the
 * field from the current format. When OK is pressed, the base dialog calls validateSettings, which
 * keeps the dialog open while the pattern is invalid. The caller then reads getPlotVariables and
 * getCustomDateFormat.
 */
package com.norsavia.datavisual.timeseries;

import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.datavisual.utils.PlotVariableTable;
import com.norsavia.datavisual.utils.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Picks the columns a time series chart plots, their axes, and the time axis's date format.
 */
public class TimeSeriesSettingsDialog extends SettingsDialog {

    public TimeSeriesSettingsDialog(Frame parent, String[] columnNames, PlotVariable[] current, String customDateFormat) {
        super(parent, "Time Series Settings");
        initComponents(columnNames, current);
        // A null format shows as an empty field, and getCustomDateFormat turns that back into
        // null.
        dateFormatField.setText(customDateFormat == null ? "" : customDateFormat);
    }

    private void initComponents(String[] columnNames, PlotVariable[] current) {
        variablesScrollPane = new JScrollPane();
        variablesTable = new PlotVariableTable(columnNames, current);
        dateFormatPanel = new JPanel();
        dateFormatLabel = new JLabel();
        dateFormatField = new JTextField();

        variablesScrollPane.setViewportView(variablesTable);
        getContentPane().add(variablesScrollPane, BorderLayout.CENTER);

        dateFormatPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        dateFormatLabel.setText("Date format (empty: the chart's own):");
        dateFormatPanel.add(dateFormatLabel);
        dateFormatField.setColumns(16);
        dateFormatPanel.add(dateFormatField);
        getContentPane().add(dateFormatPanel, BorderLayout.PAGE_START);

        pack();
    }

    public PlotVariable[] getPlotVariables() {
        // Finishes any cell edit still in progress, then renumbers the used axes from 0 without
        // gaps.
        return variablesTable.getPlotVariables();
    }

    /**
     * The date format, or null when the field is empty.
     */
    public String getCustomDateFormat() {
        // A field holding only spaces counts as empty and gives null.
        String format = dateFormatField.getText().trim();
        return format.isEmpty() ? null : format;
    }

    @Override
    protected boolean validateSettings() {
        String format = getCustomDateFormat();
        try {
            if (format != null) {
                // Building the formatter is the check, and the object is thrown away. A pattern
                // with a letter that SimpleDateFormat does not know, such as "yyyy-QQ", throws
                // IllegalArgumentException.
                new SimpleDateFormat(format);
            }
            return true;
        } catch (IllegalArgumentException ex) {
            // Returning false leaves the dialog open so the pattern can be corrected.
            JOptionPane.showMessageDialog(this, "Invalid date format: " + format + '\n' + ex.getMessage(), "Error",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    // Variables declaration
    private JScrollPane variablesScrollPane;
    private PlotVariableTable variablesTable;
    private JPanel dateFormatPanel;
    private JLabel dateFormatLabel;
    private JTextField dateFormatField;
    // End of variables declaration
}
