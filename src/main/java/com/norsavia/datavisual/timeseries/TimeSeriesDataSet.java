/*
 * Presents chosen columns of a data source as a JFreeChart XY data set, with one series per
 * variable and every series covering all rows. X is the row time for time series data and the row
 * index otherwise, and Y is the cell value, with bad values returned as null. Changes in the
 * source are passed on to chart listeners as data set change events.
 */
package com.norsavia.datavisual.timeseries;

import com.norsavia.datavisual.datasource.DataChangeEvent;
import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.utils.DoubleMath;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.AbstractXYDataset;

@SuppressWarnings("serial")
public class TimeSeriesDataSet extends AbstractXYDataset {

  transient IDataSource dataSource;
  transient PlotVariable[] plotVariables;
  int axisNum;

  public TimeSeriesDataSet(
          IDataSource dataSource, PlotVariable[] variables, int axisNum) {
    this.dataSource = dataSource;
    this.plotVariables = variables;
    this.axisNum = axisNum;

    // Each change in the source fires a data set change event, so a chart using this data set
    // redraws.
    dataSource.addDataListener((DataChangeEvent evt) -> notifyListeners(new DatasetChangeEvent(this, this)));

  }

  /**
   * Lets a caller fire the same change event when the source has not reported a change.
   */
  public void dataSetChanged() {
    notifyListeners(new DatasetChangeEvent(this, this));
  }

  @Override
  public int getSeriesCount() {
    return plotVariables.length;
  }

  @Override
  public Comparable getSeriesKey(int i) {
    // The axis number keeps keys apart across data sets: variable Speed on axis 1 gives
    // "Speed(Axis 1)".
    return plotVariables[i].getName() + "(Axis " + axisNum + ")";
  }

  @Override
  public int getItemCount(int series) {
    return dataSource.getNumRows();
  }

  @Override
  public Number getX(int series, int item) {
    if (dataSource.isTimeSeriesData()) {
      return dataSource.getRowTime(item);
    } else {
      // Without row times, item 7 has x value 7 as a Long.
      return (long) item;
    }

  }

  @Override
  public Number getY(int series, int row) {
    double val = dataSource.getData(row, plotVariables[series].getColumnIndex());
    // A null Y tells the chart the value is missing, so a bad reading is not plotted as a number.
    if (DoubleMath.IsBad(val)) {
      return null;
    } else {
      return val;
    }
  }
}
