/*
 * Lets the user choose the data columns a surface plot takes for x, y and z, each from its own
 * combo box over the same column names. The constructor presets each box from the given variable.
 * Once the modal dialog closes, the caller reads the choices back through the getters.
 */
package com.norsavia.datavisual.surfaceplot;

import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.datavisual.utils.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Picks the columns of a surface plot's x, y and z.
 */
public class SurfacePlotSettingsDialog extends SettingsDialog {

    public SurfacePlotSettingsDialog(Frame parent, String[] columnNames, PlotVariable x, PlotVariable y, PlotVariable z) {
        super(parent, "Surface Plot Settings");
        initComponents(columnNames);
        // Without a variable the boxes default to columns 0, 1 and 2. A default past the last
        // column is skipped, and that box keeps the selection it started with.
        presetColumn(xComboBox, x, 0);
        presetColumn(yComboBox, y, 1);
        presetColumn(zComboBox, z, 2);
    }

    private void initComponents(String[] columnNames) {
        columnsPanel = new JPanel();
        xComboBox = new JComboBox<>(columnNames);
        yComboBox = new JComboBox<>(columnNames);
        zComboBox = new JComboBox<>(columnNames);

        // Three rows of label beside box, with 5-pixel gaps.
        columnsPanel.setLayout(new GridLayout(3, 2, 5, 5));
        columnsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        columnsPanel.add(new JLabel("X:"));
        columnsPanel.add(xComboBox);
        columnsPanel.add(new JLabel("Y:"));
        columnsPanel.add(yComboBox);
        columnsPanel.add(new JLabel("Z:"));
        columnsPanel.add(zComboBox);
        getContentPane().add(columnsPanel, BorderLayout.CENTER);

        // The base class already added OK and Cancel, so pack sizes the dialog for both panels.
        pack();
    }

    public PlotVariable getXVariable() {
        // Null when no column is selected. Otherwise the variable is on axis 0.
        return selectedColumn(xComboBox);
    }

    public PlotVariable getYVariable() {
        return selectedColumn(yComboBox);
    }

    public PlotVariable getZVariable() {
        return selectedColumn(zComboBox);
    }

    // Variables declaration
    private JPanel columnsPanel;
    private JComboBox<String> xComboBox;
    private JComboBox<String> yComboBox;
    private JComboBox<String> zComboBox;
    // End of variables declaration
}
