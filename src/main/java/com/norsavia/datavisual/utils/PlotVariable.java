/*
 * Holds one plotted column: a display name, the column index used to read its values, and an axis
 * index, each settable after construction.
 */
package com.norsavia.datavisual.utils;

public class PlotVariable {

	//Initialization Constructor
	public PlotVariable(String columnName, int colIndex, int axis)
	{
		name = columnName;
		columnIndex = colIndex;
		axisIndex = axis;
	}
	
	/**
	 * Field initializers run before the constructor body, so these defaults are always
	 * overwritten.
	 */
	private String name = "";
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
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
