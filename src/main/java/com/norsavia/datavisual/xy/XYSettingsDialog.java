/*
 * Lets the user choose the X column of an XY chart, the Y columns with their axes, and the marker
 * size. The constructor builds the controls: an X combo box and a size spinner in a row above, and
 * a PlotVariableTable for the Y columns below. It then presets X from the given variable, or
 * column 0. After the modal dialog closes, the caller reads the three settings through the
 * getters.
 */
package com.norsavia.datavisual.xy;

import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.datavisual.utils.PlotVariableTable;
import com.norsavia.datavisual.utils.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.ParseException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Picks the X column of an XY chart, its Y columns with their axes, and the marker size.
 */
public class XYSettingsDialog extends SettingsDialog {

    public XYSettingsDialog(Frame parent, String[] columnNames, PlotVariable x, PlotVariable[] ys, int markerSize) {
        super(parent, "XY Settings");
        initComponents(columnNames, ys, markerSize);
        // This must come after initComponents, which creates the combo box.
        presetColumn(xComboBox, x, 0);
    }

    private void initComponents(String[] columnNames, PlotVariable[] ys, int markerSize) {
        topPanel = new JPanel();
        xLabel = new JLabel();
        xComboBox = new JComboBox<>(columnNames);
        markerSizeLabel = new JLabel();
        // SpinnerNumberModel throws IllegalArgumentException unless 1 ≤ markerSize ≤ 50, so the
        // caller must pass a size in that range.
        markerSizeSpinner = new JSpinner(new SpinnerNumberModel(markerSize, 1, 50, 1));
        yScrollPane = new JScrollPane();
        yTable = new PlotVariableTable(columnNames, ys);

        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        xLabel.setText("X:");
        topPanel.add(xLabel);
        topPanel.add(xComboBox);
        markerSizeLabel.setText("Marker size:");
        topPanel.add(markerSizeLabel);
        topPanel.add(markerSizeSpinner);
        getContentPane().add(topPanel, BorderLayout.PAGE_START);

        yScrollPane.setViewportView(yTable);
        getContentPane().add(yScrollPane, BorderLayout.CENTER);

        pack();
    }

    public PlotVariable getXVariable() {
        // X is on axis 0, or null when no column is selected.
        return selectedColumn(xComboBox);
    }

    public PlotVariable[] getYVariables() {
        // Any unfinished cell edit is committed first, and axis indices are renumbered from 0.
        return yTable.getPlotVariables();
    }

    public int getMarkerSize() {
        try {
            // Takes a size that is still being typed.
            markerSizeSpinner.commitEdit();
        } catch (ParseException ex) {
            // Text that is no size keeps the last valid one.
        }
        // The model was built from int values, so the value is always an Integer here.
        return (Integer) markerSizeSpinner.getValue();
    }

    // Variables declaration
    private JPanel topPanel;
    private JLabel xLabel;
    private JComboBox<String> xComboBox;
    private JLabel markerSizeLabel;
    private JSpinner markerSizeSpinner;
    private JScrollPane yScrollPane;
    private PlotVariableTable yTable;
    // End of variables declaration
}
