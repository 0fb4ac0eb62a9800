/*
 * Exposes a row-based data source as a JFreeChart XY dataset, with one series per y variable, all
 * sharing one x column and the source's row count. Source change events are relayed to chart
 * listeners, and values DoubleMath.IsBad rejects come back as null.
 */
package com.norsavia.datavisual.xy;

import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.utils.DoubleMath;

import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.xy.AbstractXYDataset;

public class XYDataSet extends AbstractXYDataset {
	
	transient IDataSource dataSource;
	transient PlotVariable xVariable;
	transient PlotVariable[] yVariables;
	int axisNum;
	
	// CTOR
	public XYDataSet(IDataSource dataSource, PlotVariable xVariable, PlotVariable[] yVariables, int axisNum)
	{
		this.dataSource = dataSource;
		this.xVariable = xVariable;
		this.yVariables = yVariables;
		this.axisNum = axisNum;
		dataSource.addDataListener(evt -> notifyListeners(new DatasetChangeEvent(this, this)));
	}
	
	public void dataSetChanged()
	{
		notifyListeners(new DatasetChangeEvent(this, this));
	}
	
	@Override
	public int getSeriesCount() {
		return this.yVariables.length;
	}

	@Override
	public Comparable getSeriesKey(int i) {
		// Appending the axis number keeps keys distinct when one column is plotted on several
		// axes, e.g. "Speed(Axis 2)".
		return this.yVariables[i].getName() + "(Axis " + this.axisNum + ")";
	}
	
	public String getSeriesName(int i)
	{
		return this.yVariables[i].getName();
	}

	@Override
	public int getItemCount(int series) {
		return dataSource.getNumRows();
	}

	@Override
	public Number getX(int series, int item) {
		double val = dataSource.getData(item, xVariable.getColumnIndex());
		if (DoubleMath.IsBad(val))
		{
			return null;
		}
		return val;
	}

	@Override
	public Number getY(int series, int row) {
		// A y value is dropped whenever its row's x is bad, so no point has a y without an x.
		if (getX(series,row) == null)
			return null;
			
		double val = dataSource.getData(row, yVariables[series].getColumnIndex());
		if (DoubleMath.IsBad(val))
		{
			return null;
		}
		return val;
	}
}
