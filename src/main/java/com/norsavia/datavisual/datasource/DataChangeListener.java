/*
 * CsvDataSource calls this on the editing thread after each edit or deletion.
 */
package com.norsavia.datavisual.datasource;

public interface DataChangeListener { 
    public void dataChanged(DataChangeEvent evt);
}
