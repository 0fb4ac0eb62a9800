/*
 * Table of named double columns whose rows are keyed by time or by row number. It covers cached
 * column ranges, in-place edits, deletions, subsets, saving and change listeners. CsvDataSource
 * requires open before its other methods.
 */
package com.norsavia.datavisual.datasource;

import java.util.ArrayList;

public interface IDataSource {
    void open() throws Exception;
    int getNumColumns();
    int getNumRows();
    String[] getColumnNames();
    String getColumnName(int col);
    String getRowName(int row);
    boolean isTimeSeriesData();
    long getRowTime(int row);
    ArrayList<Long> getRowTimestamps();
    double getData(int row, int col);
    void setData(int row, int col, double value);
    void deleteColumns(int[] cols);
    void deleteRows(int[] rows);
    double getColumnMin(int col);
    double getColumnMax(int col);
    void save() throws Exception;
    IDataSource getSubSet(int[] rows, int[] cols);
    void close();
    boolean isDataChanged();
    void addDataListener(DataChangeListener listener);
    void removeDataListener(DataChangeListener listener);
    String getName();
}
