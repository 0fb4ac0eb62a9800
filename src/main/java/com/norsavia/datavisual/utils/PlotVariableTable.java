package com.norsavia.datavisual.utils;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The columns a chart can plot, each with whether it is plotted and on which axis. The axes are
 * shown numbered from 1, as the charts label them.
 */
public class PlotVariableTable extends JTable {

    private final String[] columnNames;
    private final boolean[] plotted;
    private final int[] axes;

    /**
     * Presets the table from the current variables, which may be null when nothing is plotted.
     */
    public PlotVariableTable(String[] columnNames, PlotVariable[] current) {
        this.columnNames = columnNames;
        plotted = new boolean[columnNames.length];
        axes = new int[columnNames.length];
        Arrays.fill(axes, 1);
        if (current != null) {
            for (PlotVariable variable : current) {
                plotted[variable.getColumnIndex()] = true;
                axes[variable.getColumnIndex()] = variable.getAxisIndex() + 1;
            }
        }
        setModel(new PlotVariableTableModel());
        // Shows every column, up to a dozen rows before it scrolls.
        setPreferredScrollableViewportSize(new Dimension(400, getRowHeight() * Math.max(1, Math.min(columnNames.length, 12))));
    }

    /**
     * The plotted columns. Their axis indices run from 0 without gaps, in the order of the axis
     * numbers shown.
     */
    public PlotVariable[] getPlotVariables() {
        if (isEditing()) {
            getCellEditor().stopCellEditing();
        }
        int[] usedAxes = IntStream.range(0, axes.length).filter(row -> plotted[row]).map(row -> axes[row])
                .distinct().sorted().toArray();
        ArrayList<PlotVariable> variables = new ArrayList<>();
        for (int row = 0; row < columnNames.length; row++) {
            if (plotted[row]) {
                variables.add(new PlotVariable(columnNames[row], row, Arrays.binarySearch(usedAxes, axes[row])));
            }
        }
        return variables.toArray(new PlotVariable[0]);
    }

    class PlotVariableTableModel extends AbstractTableModel {

        private final String[] headers = {"Column", "Plot", "Axis"};
        private final Class<?>[] classes = {String.class, Boolean.class, Integer.class};

        @Override
        public int getRowCount() {
            return columnNames.length;
        }

        @Override
        public int getColumnCount() {
            return headers.length;
        }

        @Override
        public String getColumnName(int column) {
            return headers[column];
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return classes[column];
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column > 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            switch (column) {
                case 0:
                    return columnNames[row];
                case 1:
                    return plotted[row];
                default:
                    return axes[row];
            }
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            if (column == 1) {
                plotted[row] = (Boolean) value;
            } else if (column == 2 && value != null) {
                axes[row] = (Integer) value;
            }
        }
    }
}
