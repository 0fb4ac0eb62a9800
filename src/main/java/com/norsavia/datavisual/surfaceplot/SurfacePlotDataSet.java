/*
 * Copies three chosen columns of a data source into an array of {x, y, z} points that a surface
 * plot can draw. The values are read once, when getPoints is called, so later changes to the
 * source need a new call.
 */
package com.norsavia.datavisual.surfaceplot;

import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.utils.PlotVariable;

public class SurfacePlotDataSet {

  
  IDataSource dataSource;
  PlotVariable xVariable;
  PlotVariable yVariable;
  PlotVariable zVariable;

  public SurfacePlotDataSet(IDataSource dataSource, PlotVariable xVariable, PlotVariable yVariable, PlotVariable zVariable) {
    this.dataSource = dataSource;
    this.xVariable = xVariable;
    this.yVariable = yVariable;
    this.zVariable = zVariable;
  }

  /**
   * Each row's {x, y, z}, as the source holds them.
   */
  public double[][] getPoints() {
    // The row count is read once to size the array, so the array has one point per row that
    // existed at that moment; an empty source gives an empty array.
    double[][] points = new double[dataSource.getNumRows()][];
    for (int row = 0; row < points.length; row++) {
      points[row] = new double[] {dataSource.getData(row, xVariable.getColumnIndex()),
        dataSource.getData(row, yVariable.getColumnIndex()), dataSource.getData(row, zVariable.getColumnIndex())};
    }
    return points;
  }

}
