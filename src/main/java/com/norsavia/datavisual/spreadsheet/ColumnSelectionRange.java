package com.norsavia.datavisual.spreadsheet;

/**
 * A range of values of one data column, as dragged out on a chart. SpreadSheet selects the rows
 * whose value in the column lies within it, ends included.
 */
public class ColumnSelectionRange {

    String columnName;
    int columnIndex;
    double selectionMinValue;
    double selectionMaxValue;

    public ColumnSelectionRange(String columnName, int columnIndex) {
        this.columnName = columnName;
        this.columnIndex = columnIndex;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public double getSelectionMinValue() {
        return selectionMinValue;
    }

    public void setSelectionMinValue(double selectionMinValue) {
        this.selectionMinValue = selectionMinValue;
    }

    public double getSelectionMaxValue() {
        return selectionMaxValue;
    }

    public void setSelectionMaxValue(double selectionMaxValue) {
        this.selectionMaxValue = selectionMaxValue;
    }
}
