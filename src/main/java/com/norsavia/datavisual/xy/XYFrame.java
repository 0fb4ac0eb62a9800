/*
 * Shows chosen columns of a data source as a JFreeChart scatter plot, with one range axis per
 * group of y columns whose value ranges are alike, and optional trend lines per series.
 * setColumnsToDisplay groups the columns through AxisRange. setPlotVariables, which the settings
 * and trend buttons also call, then rebuilds data sets, axes, renderers and chart panel from
 * scratch. In edit mode a mouse drag becomes value ranges that the spreadsheet turns into selected
 * rows, and the renderer outlines those rows. A data-source listener reloads the data while the
 * frame lives, and the window size is kept in user preferences.
 */
package com.norsavia.datavisual.xy;

import com.norsavia.datavisual.DataVisualFrame;
import com.norsavia.datavisual.datasource.DataChangeListener;
import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.spreadsheet.ColumnSelectionRange;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYDotRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.data.function.Function2D;
import org.jfree.data.function.LineFunction2D;
import org.jfree.data.function.PolynomialFunction2D;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.statistics.Regression;
import org.jfree.data.xy.XYDataset;

public class XYFrame extends javax.swing.JFrame {

    /**
     * Preference keys for the last window size; both are read in the constructor and written on
     * every resize.
     */
    String FRAME_WIDTH_PREF = "XYFrameWidth";
    String FRAME_HEIGHT_PREF = "XYFrameHeight";
    /**
     * One static node shared by every XYFrame, located by the package of DataVisualFrame, so all
     * chart windows reopen at the size of the one resized last.
     */
    static Preferences preferences = Preferences.userNodeForPackage(DataVisualFrame.class);

    /**
     * Source of column names, ranges and data; the frame keeps a listener registered on it until
     * dispose.
     */
    IDataSource dataSource;
    /**
     * Owns row selection and deletion; the frame only forwards to it and reads the selected rows
     * back.
     */
    SpreadSheet spreadSheet;
    /**
     * Last variables plotted; reused by the settings dialog, the trend button and the drag
     * selection.
     */
    private PlotVariable currentXVariable;
    private PlotVariable[] currentYVariables;

    public XYFrame(IDataSource dataSource, SpreadSheet spreadSheet) {
        this.dataSource = dataSource;
	this.spreadSheet = spreadSheet;

        setTitle("XY Chart - " + dataSource.getName());

        // The listener is kept in dataListener so dispose can unregister the same instance; each
        // data change reloads the data sets and rereads the selected rows.
        this.dataSource.addDataListener(dataListener = evt -> {
            updateChartData();
        });

        // Builds the toolbar and centre panel and packs the window; it must come before setSize
        // below, or pack would replace the stored size.
        initComponents();

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension winSize = getSize();
                // Width and height are stored on each resize event, so the last size seen before
                // closing is the one used next time.
                preferences.putInt(FRAME_WIDTH_PREF, winSize.width);
                preferences.putInt(FRAME_HEIGHT_PREF, winSize.height);
                try {
                    // A BackingStoreException from flush is swallowed, so a failed save does not
                    // interrupt resizing.
                    preferences.flush();
                } catch (BackingStoreException ex) {
                }
            }
        });

        // Defaults of 600 by 400 apply when no size has been stored yet.
        int winWidth = preferences.getInt(FRAME_WIDTH_PREF, 600);
        int winHeight = preferences.getInt(FRAME_HEIGHT_PREF, 400);
        setSize(winWidth, winHeight);
    }

    // A closed window stops following the data source, which outlives it.
    DataChangeListener dataListener;

    @Override
    public void dispose() {
        // Closing the window reaches here because initComponents sets DISPOSE_ON_CLOSE;
        // unregistering first stops the data source from calling updateChartData on a disposed
        // frame.
        dataSource.removeDataListener(dataListener);
        super.dispose();
    }

    /**
     * Element 0 of colIndices is the x column and the rest are y columns, so the array needs at
     * least one element. Each y column whose minimum is NaN is left out; the others are grouped
     * onto axes by AxisRange and plotted with the current trend type.
     */
    public void setColumnsToDisplay(int[] colIndices) {
        PlotVariable xVariable = new PlotVariable(dataSource.getColumnName(colIndices[0]), colIndices[0], 0);

        // number of axis' is based on the range differences amongst the y axis.
	// create a set of ranges that can reasonably be plotted on the same axis
        HashMap<AxisRange, ArrayList<PlotVariable>> sameScaleVariables = new HashMap<>();
        // Next axis index to hand out; it rises by one only when a column fits no existing range,
        // so indices run 0, 1, 2 without gaps.
        int axisIdx = 0;

        for (int i = 1; i < colIndices.length; i++) {
            if (!Double.isNaN(dataSource.getColumnMin(colIndices[i]))) {
                double colMin = dataSource.getColumnMin(colIndices[i]);
                double colMax = dataSource.getColumnMax(colIndices[i]);

                // find the index to be used for the current column, based on
                // whether it will fit in an existing range, or whether a new
		// entry needs to be created
                AxisRange foundRange = null;
                // Each key keeps the min and max of the first column that created it and is never
                // widened. The HashMap has no set order, so when two ranges would fit, which one
                // wins is not fixed. Example: a key [0,10] accepts [2,8] (10/6 is under 3) but
                // rejects [0,100] (100/10 is 10), which then opens a new axis.
                for (AxisRange existingRange : sameScaleVariables.keySet()) {
                    if (existingRange.canCoverMostOfTheRange(colMin, colMax)) {
                        foundRange = existingRange;
                        break;
                    }
                }
                if (foundRange == null) {
                    AxisRange newRange = new AxisRange(colMin, colMax);
                    ArrayList<PlotVariable> newRangeVariables = new ArrayList<>();
                    newRangeVariables.add(new PlotVariable(dataSource.getColumnName(colIndices[i]), colIndices[i], axisIdx++));
                    sameScaleVariables.put(newRange, newRangeVariables);
                } else {
                    // A joining column takes the axis index of the group's first variable, which
                    // every member of the group shares.
                    int axisNum = sameScaleVariables.get(foundRange).get(0).getAxisIndex();
                    sameScaleVariables.get(foundRange).add(new PlotVariable(dataSource.getColumnName(colIndices[i]), colIndices[i], axisNum));
                }
            }
        }
        ArrayList<PlotVariable> variables = new ArrayList<>();
        // The values come out in HashMap order; createDataSets sorts them by axis index
        // afterwards.
        for (ArrayList<PlotVariable> vars : sameScaleVariables.values()) {
            variables.addAll(vars);
        }

        // The trend type in force is reapplied, so picking new columns keeps any trend line the
        // user chose.
        setPlotVariables(xVariable, variables.toArray(new PlotVariable[0]), currentTrendType);
    }

    /**
     * Index into TREND_TYPE_STRINGS, chosen with the trend button and kept across rebuilds of the
     * chart.
     */
    private int currentTrendType = TREND_TYPE_NONE;

    /**
     * Side in pixels of each drawn point; set from the settings dialog and read by
     * SelectableScatterRenderer on every draw.
     */
    int dotSize = 3;
    ChartPanel chartPanel;
    XYPlot xyPlot;
    /**
     * One data set per range axis, in axis order; the position in this array is also the plot's
     * dataset, renderer and range-axis index for that group. Starts empty so the refresh methods
     * do nothing before the first plot.
     */
    XYDataSet[] dataSets = new XYDataSet[0];

    /**
     * Set the plot variables for this xy plot.
     */
    public void setPlotVariables(PlotVariable xVariable, PlotVariable[] yVariables, int trendType) {
        this.currentXVariable = xVariable;
        this.currentYVariables = yVariables;
	this.currentTrendType = trendType;

        // The old chart panel is removed before any check, so an empty variable list leaves the
        // centre of the window blank.
        centerPanel.removeAll();
        // set up the data sets and load the data into them
        dataSets = createDataSets(xVariable, yVariables);
        // With no y variables there is nothing to chart; the xyPlot and chartPanel fields keep
        // their previous values but are no longer shown.
        if (dataSets.length == 0) {
            return;
        }
        // Dataset 0 goes on the primary range axis with a legend and tooltips but no URLs; its
        // axis label is left empty here and set just below.
        JFreeChart xyChart = ChartFactory.createScatterPlot(null, currentXVariable.getName(), null, dataSets[0],
                PlotOrientation.VERTICAL, true, true, false);
        xyPlot = xyChart.getXYPlot();
        xyPlot.getRangeAxis().setLabel("Axis 1");

        // add range axis' to the chart
        for (int i = 1; i < dataSets.length; i++) {
            // Axis labels are numbered from 1, so dataset i is drawn against the axis labelled i +
            // 1.
            NumberAxis axis = new NumberAxis("Axis " + (i + 1));
            xyPlot.setRangeAxis(i, axis);
            xyPlot.setDataset(i, dataSets[i]);
            // Without this mapping every dataset would be scaled against the primary axis.
            xyPlot.mapDatasetToRangeAxis(i, i);
        }

        // add renderers to the chart
        for (int i = 0; i < dataSets.length; i++) {
            // Each scatter dataset gets its own renderer; this must happen before the trend loop,
            // which reads each renderer's series paint.
            SelectableScatterRenderer renderer = new SelectableScatterRenderer();
            // make tooltips work.
            renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator());
            xyPlot.setRenderer(i, renderer);
        }

        // add trend lines (if they're turned on)
        if (currentTrendType != TREND_TYPE_NONE) {
            // Trend datasets take indices after the scatter ones, so indices 0 to length-1 stay
            // the scatter groups that updateChartRenderers refreshes.
            int datasetNum = dataSets.length;
            for (int i = 0; i < dataSets.length; i++) {
                for (int series = 0; series < dataSets[i].getSeriesCount(); series++) {

                    Function2D trendFunction;
                    // The default branch fits a cubic; it handles
                    // TREND_TYPE_POLYNOMIAL_THIRD_ORDER and any other value not matched above.
                    switch (trendType) {
                        case TREND_TYPE_LINEAR: {
                            // getOLSRegression returns intercept then slope, which LineFunction2D
                            // takes in that order as a + bx.
                            double[] fitCoeffs = Regression.getOLSRegression(dataSets[i], series);
                            trendFunction = new LineFunction2D(fitCoeffs[0], fitCoeffs[1]);
                            break;
                        }
                        case TREND_TYPE_POLYNOMIAL_SECOND_ORDER: {
                            double[] fitCoeffs = RegressionFit.polynomialFit(dataSets[i], series, 2);
                            trendFunction = new PolynomialFunction2D(fitCoeffs);
                            break;
                        }
                        default: {
                            double[] fitCoeffs = RegressionFit.polynomialFit(dataSets[i], series, 3);
                            trendFunction = new PolynomialFunction2D(fitCoeffs);
                            break;
                        }
                    }

                    // The fitted curve is sampled at 100 points between the x column's minimum and
                    // maximum over the whole data source, whatever the current zoom.
                    XYDataset regressionData = DatasetUtils.sampleFunction2D(trendFunction,
                            dataSource.getColumnMin(currentXVariable.getColumnIndex()),
                            dataSource.getColumnMax(currentXVariable.getColumnIndex()),
                            100, dataSets[i].getSeriesName(series) + " Trend");
                    xyPlot.setDataset(datasetNum, regressionData);
                    // The trend is scaled against the same axis i as the points it was fitted to.
                    xyPlot.mapDatasetToRangeAxis(datasetNum, i);
                    // Reusing the paint the scatter renderer gives this series makes each trend
                    // line match its points' colour.
                    Color trendColor = (Color) ((SelectableScatterRenderer) xyPlot.getRendererForDataset(dataSets[i]))
                            .lookupSeriesPaint(series);
                    XYLineAndShapeRenderer trendRenderer = new XYLineAndShapeRenderer(true, false);
                    trendRenderer.setSeriesPaint(0, trendColor);
                    // A sampled dataset has only series 0; hiding it from the legend keeps one
                    // legend entry per plotted column.
                    trendRenderer.setSeriesVisibleInLegend(0, false);
                    trendRenderer.setSeriesStroke(0, trendLineStroke);
                    xyPlot.setRenderer(datasetNum, trendRenderer);

                    datasetNum++;
                }
            }
            // FORWARD draws datasets in index order, so trend lines, which have the higher
            // indices, are painted over the dots.
            xyPlot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        }

        chartPanel = new SelectableChartPanel(xyChart);
        // Applies the current edit-mode toggle to the new panel's zoom settings; it has to follow
        // the assignment of chartPanel, which the handler checks for null.
        editModeButtonActionPerformed(null);

        centerPanel.add(chartPanel, BorderLayout.CENTER);
        centerPanel.validate();
        centerPanel.repaint();
    }

    /**
     * Create an XYDataset array for each set of y variables that have the same axis index.
     *
     */
    private XYDataSet[] createDataSets(PlotVariable xVariable, PlotVariable[] yVariables) {
        // Sorts the caller's array in place, so currentYVariables is reordered too; grouping below
        // relies on equal axis indices being adjacent.
        Arrays.sort(yVariables, (PlotVariable first, PlotVariable second) -> first.getAxisIndex() - second.getAxisIndex());
        ArrayList<XYDataSet> dataSetList = new ArrayList<>();
        ArrayList<PlotVariable> sameScaleVariables = new ArrayList<>();
        // Passed to each XYDataSet; the first group gets 1 and each later group the next number,
        // whatever axis indices its variables carry.
        int axisNum = 1;
        for (PlotVariable yVariable : yVariables) {
            // A variable joins the open group while its axis index matches the group's first one;
            // a new index closes the group as one data set. Example: axis indices 0,0,1,2,2 give
            // three data sets of two, one and two variables.
            if (sameScaleVariables.isEmpty() || sameScaleVariables.get(0).getAxisIndex() == yVariable.getAxisIndex()) {
                sameScaleVariables.add(yVariable);
            } else {
                dataSetList.add(new XYDataSet(dataSource, xVariable, sameScaleVariables.toArray(new PlotVariable[0]), axisNum++));
                sameScaleVariables.clear();
                sameScaleVariables.add(yVariable);
            }
        }
        // The last open group is only flushed here; with no y variables the result is empty.
        if (!sameScaleVariables.isEmpty()) {
            dataSetList.add(new XYDataSet(dataSource, xVariable, sameScaleVariables.toArray(new PlotVariable[0]), axisNum++));
        }

        return dataSetList.toArray(new XYDataSet[0]);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        centerPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        settingsButton = new javax.swing.JButton();
        trendTypeB = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        editModeButton = new javax.swing.JToggleButton();
        deleteButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();

        // Closing the window calls dispose, which also detaches the data listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setIconImages(null);

        centerPanel.setLayout(new java.awt.BorderLayout());
        getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        settingsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/preferences24.png"))); // NOI18N
        settingsButton.setFocusable(false);
        settingsButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        settingsButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        settingsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                settingsButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(settingsButton);

        trendTypeB.setText("Trend Line");
        trendTypeB.setFocusable(false);
        trendTypeB.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        trendTypeB.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        trendTypeB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                trendTypeBActionPerformed(evt);
            }
        });
        jToolBar1.add(trendTypeB);
        jToolBar1.add(jSeparator2);

        editModeButton.setText("Edit Mode");
        editModeButton.setFocusable(false);
        editModeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        editModeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        editModeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editModeButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(editModeButton);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete24.png"))); // NOI18N
        // Stays disabled until setSelectedRows finds at least one selected row.
        deleteButton.setEnabled(false);
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        deleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(deleteButton);
        jToolBar1.add(jSeparator1);

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

        // Packs to preferred size; the constructor then replaces this with the stored or default
        // size.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void settingsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsButtonActionPerformed
        XYSettingsDialog dialog = new XYSettingsDialog(this, dataSource.getColumnNames(), currentXVariable,
	    currentYVariables, dotSize);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);

        // A cancelled dialog leaves the marker size and variables unchanged.
        if (dialog.getReturnStatus() == XYSettingsDialog.RET_CANCEL) {
            return;
        }

        // The new marker size takes effect in the rebuild below, because the renderer reads
        // dotSize at draw time.
        dotSize = dialog.getMarkerSize();
        // The trend type is not part of the dialog, so the current one is carried into the
        // rebuild.
        setPlotVariables(dialog.getXVariable(), dialog.getYVariables(), currentTrendType);
    }

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
	// Rows are removed through the spreadsheet, not here; the frame refreshes its data sets and
	// selection in updateChartData when the data source reports a change.
	spreadSheet.deleteSelection();
    }

    private void editModeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The toggle can be pressed before any chart exists; the handler is also called with a
        // null event from setPlotVariables.
        if (chartPanel == null) return;

        // disable zooming while in selection mode
        chartPanel.setDomainZoomable(!editModeButton.isSelected());
        chartPanel.setRangeZoomable(!editModeButton.isSelected());
        // Redraws the points because highlighting in SelectableScatterRenderer depends on whether
        // edit mode is on.
        updateChartRenderers();
    }

    private void trendTypeBActionPerformed(java.awt.event.ActionEvent evt) {
        // The list opens on the current type; the constants are indexes into TREND_TYPE_STRINGS,
        // so the two must stay in the same order.
        String selection = (String) JOptionPane.showInputDialog(this,
                "Trend type:", "Trend type", JOptionPane.QUESTION_MESSAGE, null, TREND_TYPE_STRINGS, TREND_TYPE_STRINGS[currentTrendType]);
        if (TREND_TYPE_STRINGS[TREND_TYPE_NONE].equals(selection)) {
            currentTrendType = TREND_TYPE_NONE;
        } else if (TREND_TYPE_STRINGS[TREND_TYPE_LINEAR].equals(selection)) {
            currentTrendType = TREND_TYPE_LINEAR;
        } else if (TREND_TYPE_STRINGS[TREND_TYPE_POLYNOMIAL_SECOND_ORDER].equals(selection)) {
            currentTrendType = TREND_TYPE_POLYNOMIAL_SECOND_ORDER;
        } else if (TREND_TYPE_STRINGS[TREND_TYPE_POLYNOMIAL_THIRD_ORDER].equals(selection)) {
            currentTrendType = TREND_TYPE_POLYNOMIAL_THIRD_ORDER;
        } else {
            // A cancelled dialog gives null, which matches no entry, so the chart is left as is.
            return;
        }

        // reset the plot so the user can see what was changed
        setPlotVariables(currentXVariable, currentYVariables, currentTrendType);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JToggleButton editModeButton;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JButton settingsButton;
    private javax.swing.JButton trendTypeB;
    // End of variables declaration//GEN-END:variables

    // rows currently selected in the data set; they can be deleted with the delete button
    int[] selectedRows = null;

    private void setSelectedRows(int[] rows) {
	selectedRows = rows;

	// A null or empty selection disables deletion.
	deleteButton.setEnabled(selectedRows != null && selectedRows.length > 0);
    }

    private void selectionPerformed(ColumnSelectionRange xSel, ColumnSelectionRange[] ySels) {
	// The spreadsheet decides which rows fall inside the ranges; the frame reads the resulting
	// rows back rather than working them out itself.
	spreadSheet.selectRowsFromXYPlot(xSel, ySels);
	setSelectedRows(spreadSheet.getSelectedRows());
	// Repaints so the new selection shows as outlined points.
	updateChartRenderers();
    }

    /* redraw the chart */
    private void updateChartRenderers() {
        // Only indices below dataSets.length hold scatter renderers; the trend renderers after
        // them are XYLineAndShapeRenderers and would fail the cast. Firing a change event makes
        // the plot redraw with the current selection.
        for (int i = 0; i < dataSets.length; i++) {
            SelectableScatterRenderer renderer = (SelectableScatterRenderer) xyPlot.getRenderer(i);
            renderer.notifyListeners(new RendererChangeEvent(renderer));
        }
    }

    private void updateChartData() {
	// Each scatter data set is told its source changed; trend lines are sampled only in
	// setPlotVariables and so are not refitted here.
	for(XYDataSet dataSet : dataSets) 
	    dataSet.dataSetChanged();

	// The selection is reread from the spreadsheet after the reload, which also updates the delete
	// button.
	setSelectedRows(spreadSheet.getSelectedRows());
    }

    public void showFrame() {
        setVisible(true);
    }

    /**
     * Values double as indexes into TREND_TYPE_STRINGS.
     */
    private static final int TREND_TYPE_NONE = 0;
    private static final int TREND_TYPE_LINEAR = 1;
    private static final int TREND_TYPE_POLYNOMIAL_SECOND_ORDER = 2;
    private static final int TREND_TYPE_POLYNOMIAL_THIRD_ORDER = 3;
    private static final String[] TREND_TYPE_STRINGS = {"None", "Linear", "Polynomial (2nd Order)", "Polynomial (3rd Order)"};
    /**
     * Width of trend lines; shared by every trend renderer.
     */
    Stroke trendLineStroke = new BasicStroke(1.5f);

    /**
     * Value range of the first column placed on an axis; decides whether another column's range is
     * close enough to share that axis.
     */
    class AxisRange {

        double min;
        double max;

        public AxisRange(double min, double max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Accepts when the two ranges overlap and neither width is more than 3 times the shared
         * part. Nesting compares the outer width with the inner one, e.g. [0,10] holding [2,8]
         * gives 10/6, accepted. Partial overlap compares both widths with the overlap, e.g. [0,10]
         * and [5,20] overlap by 5, giving 15/5 = 3 and 10/5 = 2, accepted. Disjoint ranges are
         * refused.
         */
        public boolean canCoverMostOfTheRange(double min, double max) {
            if (contains(this.min, this.max, min, max)) {
                // A zero-width inner range divides by zero; the ratio is then infinite or NaN and
                // the test fails.
                return ((this.max - this.min) / (max - min)) <= 3;
            } else if (contains(min, max, this.min, this.max)) {
                return ((max - min) / (this.max - this.min)) <= 3;
            } else if (intersects(this.min, this.max, min)) {
                double overlap = this.max - min;
                return ((max - min) / overlap) <= 3 && ((this.max - this.min) / overlap) <= 3;
            } else if (intersects(this.min, this.max, max)) {
                double overlap = max - this.min;
                return ((max - min) / overlap) <= 3 && ((this.max - this.min) / overlap) <= 3;
            }
            return false;
        }

        private boolean contains(double aMin, double aMax, double bMin, double bMax) {
            return aMin <= bMin && aMax >= bMax;
        }

        private boolean intersects(double min, double max, double val) {
            return min <= val && max >= val;
        }
    }

    /**
     * Chart panel that, in edit mode, records a drag rectangle, paints it, and on release turns it
     * into value ranges for the x column and every y column.
     */
    class SelectableChartPanel extends ChartPanel {

        public SelectableChartPanel(JFreeChart chart) {
            super(chart);
        }

        /**
         * -1 marks no selection in progress; paintComponent draws nothing while any of these is
         * negative.
         */
        int selectionStartX = -1;
        int selectionStartY = -1;
        int selectionEndX = -1;
        int selectionEndY = -1;

        /* selection drawing method overridden from ChartPanel */
        public void mousePressed(java.awt.event.MouseEvent e) {
            super.mousePressed(e);

            // Outside edit mode the panel behaves as a plain ChartPanel and records nothing.
            if (!editModeButton.isSelected()) {
                return;
            }
            selectionStartX = e.getX();
            selectionStartY = e.getY();
        }

        public void mouseDragged(java.awt.event.MouseEvent e) {
            super.mouseDragged(e);

            if (!editModeButton.isSelected()) {
                return;
            }
            // The end point is only stored here; the rectangle is drawn by paintComponent.
            selectionEndX = e.getX();
            selectionEndY = e.getY();
        }

        public void mouseReleased(java.awt.event.MouseEvent e) {
            super.mouseReleased(e);

            if (!editModeButton.isSelected()) {
                return;
            }

            // set row selections based on the user selections
            Rectangle2D plotArea = chartPanel.getScreenDataArea();

            // convert the screen locations to locations in the graph
            double xStart = xyPlot.getDomainAxis().java2DToValue(selectionStartX, plotArea, xyPlot.getDomainAxisEdge());
            // java2DToValue converts pixels to axis values across the screen data area; the x end
            // comes from the release event, not from selectionEndX.
            double xEnd = xyPlot.getDomainAxis().java2DToValue(e.getX(), plotArea, xyPlot.getDomainAxisEdge());

            ColumnSelectionRange xSel
                    = new ColumnSelectionRange(currentXVariable.getName(), currentXVariable.getColumnIndex());
            // Dragging right to left gives xStart > xEnd, so the bounds are ordered before
            // storing.
            if (xStart < xEnd) {
                xSel.setSelectionMinValue(xStart);
                xSel.setSelectionMaxValue(xEnd);
            } else {
                xSel.setSelectionMinValue(xEnd);
                xSel.setSelectionMaxValue(xStart);
            }

            // One range per y variable, converted through the axis that variable is mapped to,
            // since each axis has its own scale.
            ColumnSelectionRange[] ySels = new ColumnSelectionRange[currentYVariables.length];
            for (int i = 0; i < currentYVariables.length; i++) {
                ySels[i] = new ColumnSelectionRange(currentYVariables[i].getName(), currentYVariables[i].getColumnIndex());

                int axisIdx = currentYVariables[i].getAxisIndex();
                double yStart = xyPlot.getRangeAxis(axisIdx).java2DToValue(selectionStartY, plotArea, xyPlot.getRangeAxisEdge(axisIdx));
                double yEnd = xyPlot.getRangeAxis(axisIdx).java2DToValue(e.getY(), plotArea, xyPlot.getRangeAxisEdge(axisIdx));
                // Screen y grows downward, so a top-to-bottom drag gives yStart > yEnd here and
                // the bounds are swapped.
                if (yStart < yEnd) {
                    ySels[i].setSelectionMinValue(yStart);
                    ySels[i].setSelectionMaxValue(yEnd);
                } else {
                    ySels[i].setSelectionMinValue(yEnd);
                    ySels[i].setSelectionMaxValue(yStart);
                }
            }
            // A click with no drag still selects, using a zero-width range at the clicked point.
            selectionPerformed(xSel, ySels);

            // Resetting to -1 hides the rectangle on the next paint and makes the next drag start
            // fresh.
            selectionStartX = -1;
            selectionStartY = -1;
            selectionEndX = -1;
            selectionEndY = -1;
        }

        /**
         * Blue with alpha 75 of 255, so the plot shows through the selection rectangle.
         */
        Color selectionFillColor = new Color(0, 0, 255, 75);

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            // Draws only during an edit-mode drag with both corners recorded.
            if (!editModeButton.isSelected()
                    || selectionStartX < 0 || selectionEndX < 0
                    || selectionStartY < 0 || selectionEndY < 0) {
                return;
            }

            Graphics2D g2d = (Graphics2D) g;

            Rectangle2D plotArea = getScreenDataArea();

            // The corners are sorted so the rectangle has positive width and height in any drag
            // direction.
            int startX = selectionStartX < selectionEndX ? selectionStartX : selectionEndX;
            int endX = selectionStartX < selectionEndX ? selectionEndX : selectionStartX;
            int startY = selectionStartY < selectionEndY ? selectionStartY : selectionEndY;
            int endY = selectionStartY < selectionEndY ? selectionEndY : selectionStartY;
            // Clamped to the data area so the rectangle never covers the axes; a drag starting
            // left of the plot begins the fill at the plot's left edge.
            if (startX < (int) plotArea.getX()) {
                startX = (int) plotArea.getX();
            }
            if (endX > (int) (plotArea.getX() + plotArea.getWidth())) {
                endX = (int) (plotArea.getX() + plotArea.getWidth());
            }
            if (startY < (int) plotArea.getY()) {
                startY = (int) plotArea.getY();
            }
            if (endY > (int) (plotArea.getY() + plotArea.getHeight())) {
                endY = (int) (plotArea.getY() + plotArea.getHeight());
            }

            g2d.setPaint(selectionFillColor);
            g2d.fillRect(startX, startY, endX - startX, endY - startY);
        }
    }

    /**
     * Dot renderer that draws each point as a square dotSize pixels wide and outlines points whose
     * row is selected.
     */
    class SelectableScatterRenderer extends XYDotRenderer {

        public SelectableScatterRenderer() {
            // drawItem below sizes dots by the frame's dotSize, not by these values.
            setDotHeight(6);
            setDotWidth(6);
        }

        // determine if the data point is selected and should be highlighted
        private boolean isSelected(int series, int item) {
            // Highlights show only in edit mode.
            if (!editModeButton.isSelected()) {
                return false;
            }

            // The item index is taken as the row number, and binarySearch answers correctly only
            // if selectedRows is sorted ascending; series is ignored, so a row is outlined in
            // every series.
            return (selectedRows != null) && (Arrays.binarySearch(selectedRows, item) >= 0);
        }

        /**
         * transient keeps this stroke, which BasicStroke does not make serializable, out of the
         * renderer's serialized form.
         */
        transient Stroke selectionStroke = new BasicStroke(0.5f);

        // draw an item
        public void drawItem(Graphics2D g2,
                XYItemRendererState state,
                Rectangle2D dataArea,
                PlotRenderingInfo info,
                XYPlot plot,
                ValueAxis domainAxis,
                ValueAxis rangeAxis,
                XYDataset dataset,
                int series,
                int item,
                CrosshairState crosshairState,
                int pass) {
            // don't draw anything if the item isn't visible.
            if (!getItemVisible(series, item)) {
                return;
            }

            double x = dataset.getXValue(series, item);
            double y = dataset.getYValue(series, item);
            // Offset that centres the square on the point: dotSize 3 gives 1, so the square covers
            // the centre pixel and one on each side.
            double adjx = ((XYFrame.this.dotSize - 1) / 2.0);
            double adjy = ((XYFrame.this.dotSize - 1) / 2.0);

            // Points with a NaN y get no dot and no tooltip entity.
            if (!Double.isNaN(y)) {
                RectangleEdge xAxisLocation = plot.getDomainAxisEdge();
                RectangleEdge yAxisLocation = plot.getRangeAxisEdge();
                double transX = domainAxis.valueToJava2D(x, dataArea, xAxisLocation) - adjx;
                double transY = rangeAxis.valueToJava2D(y, dataArea, yAxisLocation) - adjy;

                // fill the dot with the item paint
                g2.setPaint(getItemPaint(series, item));
                g2.fillRect((int) transX, (int) transY, XYFrame.this.dotSize, XYFrame.this.dotSize);
                // The entity at the point's centre gives the point its tooltip.
                EntityCollection entities = state.getEntityCollection();
                if (entities != null) {
                    addEntity(entities, null, dataset, series, item, transX + adjx, transY + adjy);
                }
                // if this is a selected item, draw a square to highlight it
                if (isSelected(series, item)) {
                    g2.setPaint(Color.black);
                    g2.setStroke(selectionStroke);
                    // The outline is drawn after the fill so it sits on top, tracing the edge of
                    // the filled square with the same origin and size.
                    g2.drawRect((int) transX, (int) transY, XYFrame.this.dotSize, XYFrame.this.dotSize);
                }
            }
        }
    }
}
