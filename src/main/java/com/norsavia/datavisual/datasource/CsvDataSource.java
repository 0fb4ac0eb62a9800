/*
 * Loads a CSV file into memory through CsvFileReader and serves it as a table of named double
 * columns. Each row is kept as a double array plus a long key, which is either its timestamp in
 * milliseconds or its zero-based row number. open, or getSubSet on an opened source, must run
 * before any accessor, because the name, row and range fields stay null until then. Per-column
 * minimum and maximum are cached: updateMinMaxs rebuilds them after open, subsetting and
 * deletions, while setData only widens them. Edits and deletions set dataChanged and notify
 * registered listeners with a DataChangeEvent; save writes the table back to filePath and clears
 * the flag.
 */
package com.norsavia.datavisual.datasource;

import com.norsavia.utils.DoubleMath;
import com.norsavia.utils.file.CsvFileReader;
import com.norsavia.utils.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CsvDataSource implements IDataSource {
    /**
     * Registered listeners, kept free of duplicates by addDataListener and called in registration
     * order by notifyListeners.
     */
    ArrayList<DataChangeListener> listeners = new ArrayList<DataChangeListener>();  
    private String filePath = "";
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    private long rowsPerPage = 100000;
    public long getRowsPerPage() { return rowsPerPage; }
    public void setRowsPerPage(long rowsPerPage) { this.rowsPerPage = rowsPerPage; }
    String[] columnNames;
    /**
     * One key per row, parallel to values: epoch milliseconds when the row had a timestamp,
     * otherwise the row's zero-based position in the file. Row deletions remove from both lists at
     * the same index.
     */
    ArrayList<Long> rowNames;
    /**
     * One array per row, indexed by column in the same order as columnNames.
     */
    ArrayList<double[]> values;
    boolean timeSeries;
    SimpleDateFormat dateFormat;
    boolean dataChanged;
    /**
     * Range of each column over values that DoubleMath.IsBad does not reject, or NaN when a column
     * has no such value; columnMaxs follows the same rule.
     */
    double[] columnMins;
    double[] columnMaxs;

    @Override
    public void open() throws Exception {
        Date rowTimeStamp;
        double[] rowData;
        long rowNumber;
        // try-with-resources closes the reader even when reading fails. A failure part-way through
        // leaves the rows read so far in place, and the ranges are not rebuilt.
        try (CsvFileReader reader = new CsvFileReader(filePath)) {
            this.columnNames = reader.getColumnNames();
            this.timeSeries = false;
            this.dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
            this.rowNames = new ArrayList<>();
            this.values = new ArrayList<double[]>();
            this.dataChanged = false;   // opening the file isn't a change

            rowTimeStamp = new Date();
            rowNumber = 0;

            // The same Date is passed to every readData call and its time is read back afterwards.
            // A time of 0 keys the row by its row number, and a single timestamped row marks the
            // whole source as a time series.
            while((rowData = reader.readData(rowTimeStamp)) != null) {
                if(rowTimeStamp.getTime() == 0) // row has no timestamp, use the row number
                    this.rowNames.add(rowNumber);
                else {
                    this.rowNames.add(rowTimeStamp.getTime());
                    this.timeSeries = true;
                }
                
                this.values.add(rowData);
                rowNumber++;
            }

            this.updateMinMaxs();
        }
    }
    /**
     * Copies the chosen columns and rows, in the order given, into a new source without checking
     * the indices. With rows {2,0} and cols {1}, the result's first row holds original row 2,
     * column 1. The copy starts with no listeners and an empty filePath.
     */
    @Override
    public CsvDataSource getSubSet(int[] rows, int[] cols) {
        int row;
        double[] rowValues;
        CsvDataSource result = new CsvDataSource();
        
        result.columnNames = new String[cols.length];
        
        for(int i = 0; i < cols.length; i++)
        {
            result.columnNames[i] = this.columnNames[cols[i]];
        }
        
        result.timeSeries = this.timeSeries;
        result.dateFormat = new SimpleDateFormat("dd-MMM-yy HH:mm:ss");
        
        result.rowNames = new ArrayList<>();
        result.values = new ArrayList<double[]>();
        
        for (int i = 0; i < rows.length; i++) 
        {
            row = rows[i];
            result.rowNames.add(this.rowNames.get(row));
            rowValues = new double[cols.length];
            for (int j = 0; j < cols.length; j++) 
            {
                rowValues[j] = this.values.get(row)[cols[j]];
            }
            result.values.add(rowValues);
        }
        
        result.dataChanged = false;
        result.updateMinMaxs();
        
        return result;
    }
    /**
     * Rebuilds both range arrays from scratch, using NaN to mean no value yet and skipping bad
     * values. For a column holding 3, a bad value and -1, the result is min -1 and max 3. Every
     * row must have at least as many entries as columnNames.
     */
    private void updateMinMaxs() {
        double[] row;
        
        this.columnMins = new double[this.columnNames.length];
        this.columnMaxs = new double[this.columnNames.length];

        for(int i = 0; i < this.columnMins.length; i++)
        {
            this.columnMins[i] = Double.NaN;
            this.columnMaxs[i] = Double.NaN;
        }
        
        int numRows = this.values.size();
        for (int i = 0; i < numRows; i++) 
        {
            row = this.values.get(i);
            for(int j = 0; j < this.columnMins.length; j++)
            {
                if (!DoubleMath.IsBad(row[j]))
                {
                    if (Double.isNaN(this.columnMins[j]) || (this.columnMins[j] > row[j]))
                    {
                        this.columnMins[j] = row[j];
                    }
                    if (Double.isNaN(this.columnMaxs[j]) || (this.columnMaxs[j] < row[j]))
                    {
                        this.columnMaxs[j] = row[j];
                    }
                }
            }
        }
    }

    @Override
    public int getNumColumns() { return this.columnNames.length; }

    @Override
    public int getNumRows() { return this.values.size(); }

    @Override
    public String[] getColumnNames() { return this.columnNames; }

    @Override
    public String getColumnName(int col) { return this.columnNames[col]; }

    /**
     * Formats the key as a date with dateFormat for time series; otherwise it prints the row
     * number, so key 5 gives "5".
     */
    @Override
    public String getRowName(int row) {
        if (this.timeSeries)
        return this.dateFormat.format(new Date(this.rowNames.get(row)));
        else
            return this.rowNames.get(row).toString();
    }

    @Override
    public boolean isTimeSeriesData() { return this.timeSeries; }

    @Override
    public long getRowTime(int row) { return this.rowNames.get(row); }
    
    /**
     * Returns the live list, so later row deletions show through it.
     */
    @Override
    public ArrayList<Long> getRowTimestamps(){ return this.rowNames; }
    
    @Override
    public double getColumnMin(int col){ return this.columnMins[col]; }

    @Override
    public double getColumnMax(int col){ return this.columnMaxs[col]; }

    @Override
    public double getData(int row, int col) { return this.values.get(row)[col]; }
    
    /**
     * The cached range can only grow here. If the overwritten value was the column's extreme, the
     * old bound stays until a deletion reruns updateMinMaxs. Listeners receive one DataChanged
     * event naming just this cell.
     */
    @Override
    public void setData(int row, int col, double value)
    {
        this.dataChanged = true;
        this.values.get(row)[col] = value;
        // A value outside the column's range widens it.
        if (!DoubleMath.IsBad(value)) {
            if (Double.isNaN(this.columnMins[col]) || value < this.columnMins[col])
                this.columnMins[col] = value;
            if (Double.isNaN(this.columnMaxs[col]) || value > this.columnMaxs[col])
                this.columnMaxs[col] = value;
        }
        this.notifyListeners(DataChangeEvent.DataChangeEventType.DataChanged, new int[] { row }, new int[] { col });
    }
    
    /**
     * Overwrites filePath with a header of quoted column names, preceded by a datetime column for
     * time series, then one line per row. Dates are written as MM/dd/yy HH:mm:ss rather than the
     * display format. The writer is closed even on failure, and dataChanged is cleared only after
     * every row has been written.
     */
    @Override
    public void save() throws Exception
    {
        double[] rowValues;
        BufferedWriter writer = new BufferedWriter(new FileWriter(this.filePath));
        try {
            SimpleDateFormat outDateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");            

            if(this.timeSeries)
                writer.append("datetime,");

            for(int i = 0; i < this.columnNames.length; i++)
            {
                if(i != 0)
                    writer.append(",");

                writer.append("\"").append(this.columnNames[i]).append("\"");
            }

            writer.newLine();
            
            for (int i = 0; i < this.values.size(); i++) 
            {
                if(this.timeSeries)
                    writer.append(outDateFormat.format(new Date(this.rowNames.get(i)))).append(",");

                rowValues = this.values.get(i);

                for (int j = 0; j < rowValues.length; j++) 
                {
                    if (j != 0) 
                        writer.append(",");
                    writer.append(TextUtils.FormatDouble(rowValues[j]));
                }
                writer.newLine();
            }
            this.dataChanged = false;
        }
        finally
        {
            writer.close();
        }
    }
    
    @Override
    public void close(){ }

    @Override
    public boolean isDataChanged() { return this.dataChanged; }

    /**
     * A listener that is already registered, judged by equals, is not added again, so it receives
     * each event at most once.
     */
    @Override
    public void addDataListener(DataChangeListener listener) { 
        if(!this.listeners.contains(listener))
        this.listeners.add(listener);
        
    }

    @Override
    public void removeDataListener(DataChangeListener listener) { 
        if (this.listeners.contains(listener))
            this.listeners.remove(listener);
    }
    /**
     * Listeners run synchronously on the caller's thread, after the change has been applied.
     */
    private void notifyListeners(DataChangeEvent.DataChangeEventType type, int[] rows, int[] columns) { 
        DataChangeEvent evt = new DataChangeEvent(this, type, rows, columns);
        for (DataChangeListener listener : this.listeners) 
        {
            listener.dataChanged(evt);
        }
    }
    /**
     * Arrays.sort reorders the caller's array in place. Duplicates and out-of-range indices are
     * dropped, so with 5 columns {4,1,1,9} becomes {1,4}, and columns 0, 2 and 3 remain in their
     * order. The binarySearch calls below rely on the kept indices being sorted. If no index is
     * valid, nothing changes and no event is sent. The event reports the indices as they were
     * before deletion.
     */
    @Override
    public void deleteColumns(int[] cols) { 
        if (cols == null || cols.length < 1)
            return;
        
        Arrays.sort(cols);
        // A repeated index counts once.
        cols = Arrays.stream(cols).distinct().toArray();

        int numColumns = this.columnNames.length;
        int numValidIndices = 0;
        for(int i = 0; i < cols.length; i++)
        {
            if (cols[i] >= 0 && cols[i] < numColumns)
                numValidIndices++;
        }

        if (numValidIndices < 1)
            return;

        int[] validColumnsToDelete = new int[numValidIndices];
        int idx = 0;

        for (int i = 0; i < cols.length; i++) 
        {
            if (cols[i] >= 0 && cols[i] < numColumns)
                validColumnsToDelete[idx++] = cols[i];    
        }

        String[] newColumnNames = new String[numColumns - validColumnsToDelete.length];
        idx = 0;
        for (int i = 0; i < numColumns; i++)
            if (Arrays.binarySearch(validColumnsToDelete, i) < 0)
                newColumnNames[idx++] = this.columnNames[i];

        this.columnNames = newColumnNames;

        double[] newRowValues;
        int numRows = this.values.size();
        for (int i = 0; i < numRows; i++) 
        {
            newRowValues = new double[numColumns - validColumnsToDelete.length];
            idx = 0;
            for (int j = 0; j < numColumns; j++)
                if (Arrays.binarySearch(validColumnsToDelete, j) < 0)
                    newRowValues[idx++] = this.values.get(i)[j];
            this.values.set(i, newRowValues);
        }

        this.updateMinMaxs();
        this.dataChanged = true;

        this.notifyListeners(DataChangeEvent.DataChangeEventType.ColumnsDeleted, new int[] { }, validColumnsToDelete);
    }
    /**
     * Row indices are filtered the same way as in deleteColumns and also sort the caller's array.
     * The event carries the kept, pre-deletion indices and an empty column array.
     */
    @Override
    public void deleteRows(int[] rows) {    
        if (rows == null || rows.length < 1)
            return;
        Arrays.sort(rows);
        // A repeated index counts once, so no neighbouring row is removed in its place.
        rows = Arrays.stream(rows).distinct().toArray();

        int numRows = this.values.size();
        int numValidIndices = 0;
        for(int i = 0; i < rows.length; i++)
        {
            if (rows[i] >= 0 && rows[i] < numRows)
                numValidIndices++;
        }

        if (numValidIndices < 1)
            return;

        int[] validRowsToDelete = new int[numValidIndices];
        int idx = 0;

        for (int i = 0; i < rows.length; i++) 
        {
            if (rows[i] >= 0 && rows[i] < numRows)
                validRowsToDelete[idx++] = rows[i];    
        }

        // remove from the end so earlier indices stay valid
        for (int i = validRowsToDelete.length - 1; i >= 0; i--)
        {
            // The int argument selects List.remove(int index) on rowNames, not remove(Object), so
            // the Long key at that position is removed. With rows {1,3}, row 3 is removed before
            // row 1.
            this.values.remove(validRowsToDelete[i]);
            this.rowNames.remove(validRowsToDelete[i]);
        }

        this.updateMinMaxs();
        this.dataChanged = true;

        this.notifyListeners(DataChangeEvent.DataChangeEventType.RowsDeleted, validRowsToDelete, new int[] { });
    }

    /**
     * Returns only the last path element of filePath, without its directories.
     */
    @Override
    public String getName() {
        return new File(filePath).getName();
    }
    
}
