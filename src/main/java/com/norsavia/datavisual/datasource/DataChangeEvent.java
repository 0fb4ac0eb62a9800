/*
 * Carries the source, the kind of change and the affected row and column indices to listeners. For
 * deletions, CsvDataSource passes an empty array for the dimension left untouched, and the indices
 * are positions from before the deletion.
 */
package com.norsavia.datavisual.datasource;

public class DataChangeEvent {
    IDataSource dataSource;
    DataChangeEventType eventType;
    int[] columns;
    int[] rows;
    
    public enum DataChangeEventType
    {
        DataChanged,
        ColumnsDeleted,
        RowsDeleted
    }
    
    public DataChangeEvent(IDataSource source, DataChangeEventType eventType, int[] rows, int[] columns)
    {
        this.dataSource = source;
        this.eventType = eventType;
        this.rows = rows;
        this.columns = columns;
    }

    public IDataSource getDataSource() { return this.dataSource; }
    public DataChangeEventType getEventType() { return this.eventType; }
    int[] getColumns() { return this.columns; }
    int[] getRows() { return this.rows; }
    
}
