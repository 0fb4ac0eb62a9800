package com.norsavia.datavisual.utils;

/**
 * Holds a column name, the column index used to read the data source, and an axis index. Setters
 * do no checks, so any index is stored as given.
 */
public class PlotVariable {

	//Initialization Constructor
	public PlotVariable(String columnName, int colIndex, int axis)
	{
		Name = columnName;
		columnIndex = colIndex;
		axisIndex = axis;
	}
	
	private String Name = "";
	public String getName() {
		return Name;
	}
	
	public void setName(String Name) {
		this.Name = Name;
	}
	
	private int columnIndex = 0;
	public int getColumnIndex() {
		return columnIndex;
	}
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	private int axisIndex = 0;
	public int getAxisIndex() {
		return axisIndex;
	}
	public void setAxisIndex(int axisIndex) {
		this.axisIndex = axisIndex;
	}
}
