/*
 * Charts chosen columns of a data source as line series with JFreeChart, putting columns with
 * similar value ranges on a shared range axis. setColumnsToDisplay groups columns into AxisRange
 * buckets and gives each bucket an axis index. setPlotVariables then builds one dataset, range
 * axis and renderer per index and swaps the new chart into the center panel. In edit mode a
 * horizontal drag on the chart becomes a row selection in the spreadsheet, selected rows are
 * marked with crosses, and the delete button acts on that selection. Data-change events refresh
 * every dataset, and the window size is saved to user preferences on each resize.
 */
package com.norsavia.datavisual.timeseries;

import com.norsavia.datavisual.DataVisualFrame;
import com.norsavia.datavisual.datasource.DataChangeEvent;
import com.norsavia.datavisual.datasource.DataChangeListener;
import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.util.ShapeUtils;

public class TimeSeriesFrame extends javax.swing.JFrame {

    /**
     * Preference keys for the window size, stored in a static node tied to DataVisualFrame's
     * package, so every instance of this frame reads and writes the same saved size.
     */
    String FRAME_WIDTH_PREF = "TimeSeriesFrameWidth";
    String FRAME_HEIGHT_PREF = "TimeSeriesFrameHeight";
    static Preferences preferences = Preferences.userNodeForPackage(DataVisualFrame.class);
    IDataSource dataSource;
    SpreadSheet spreadSheet;
    /**
     * Last array given to setPlotVariables, handed to the settings dialog to prefill it;
     * createDataSets sorts this same array in place.
     */
    private PlotVariable[] currentPlotVariables;
    ChartPanel chartPanel;
    XYPlot xyPlot;
    /**
     * One dataset per range axis, and index i is also the plot's dataset, axis and renderer index;
     * starting empty makes updateChartRenderers and updateChartData do nothing before the first
     * chart exists.
     */
    TimeSeriesDataSet[] dataSets = new TimeSeriesDataSet[0];

    /**
     * Creates new form TimeSeriesFrame
     */
    public TimeSeriesFrame(IDataSource dataSource, SpreadSheet spreadSheet) {
        this.dataSource = dataSource;
        this.spreadSheet = spreadSheet;        
        setTitle("Time Series Chart - " + dataSource.getName());

        // The listener is kept in a field so dispose can unregister it later.
        this.dataSource.addDataListener(dataListener = new DataChangeListener() {
            @Override
            public void dataChanged(DataChangeEvent evt) {
                updateChartData();                
            }
        });        
        
        initComponents();
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Each resize writes both dimensions and flushes at once; a failed flush is
                // ignored so resizing never throws.
                Dimension winSize = TimeSeriesFrame.this.getSize();
                preferences.putInt(FRAME_WIDTH_PREF, winSize.width);
                preferences.putInt(FRAME_HEIGHT_PREF, winSize.height);
                try {
                    preferences.flush();
                } catch (Exception e1) {
                }
            }
        });

        // Restores the last saved size, or 600 by 400 when nothing has been stored yet.
        int winWidth = preferences.getInt(FRAME_WIDTH_PREF, 600);
        int winHeight = preferences.getInt(FRAME_HEIGHT_PREF, 400);
        setSize(winWidth, winHeight);
    }

    // A closed window stops following the data source, which outlives it.
    DataChangeListener dataListener;

    @Override
    public void dispose() {
        // Unregistering before super.dispose stops the source from calling updateChartData on a
        // closed frame.
        dataSource.removeDataListener(dataListener);
        super.dispose();
    }

    /**
     * Columns whose minimum is NaN are skipped. Each remaining column joins the first existing
     * bucket whose range can cover it; otherwise it opens a bucket with the next axis index. A
     * bucket keeps its first column's min and max and is never widened. Example: [0,10] opens axis
     * 0; [2,8] lies inside it and 10/6 is about 1.7, so it joins axis 0; [0,1000] contains [0,10]
     * but 1000/10 is 100, so it opens axis 1. The buckets sit in a HashMap, so when several match,
     * the one picked depends on hash order.
     */
    public void setColumnsToDisplay(int[] colIndices) {
        HashMap<AxisRange, ArrayList<PlotVariable>> sameScaleVariables = new HashMap<AxisRange, ArrayList<PlotVariable>>();
        int axisIdx = 0;
        for (int i = 0; i < colIndices.length; i++) {
            if (!Double.isNaN(dataSource.getColumnMin(colIndices[i]))) {
                double colMin = dataSource.getColumnMin(colIndices[i]);
                double colMax = dataSource.getColumnMax(colIndices[i]);
                
                AxisRange foundRange = null;                
                for (AxisRange existingRange : sameScaleVariables.keySet()) {                    
                    if (existingRange.canCoverMostOfTheRange(colMin, colMax)) {                        
                        foundRange = existingRange;
                        break;
                    }
                }
                
                if (foundRange == null) {
                    AxisRange newRange = new AxisRange(colMin, colMax);
                    ArrayList<PlotVariable> newRangeVariables = new ArrayList<PlotVariable>();
                    newRangeVariables.add(new PlotVariable(dataSource.getColumnName(colIndices[i]), colIndices[i], axisIdx++));
                    sameScaleVariables.put(newRange, newRangeVariables);
                } else {
                    // A joining column reuses the axis index of the bucket's first variable.
                    int axisNum = sameScaleVariables.get(foundRange).get(0).getAxisIndex();
                    sameScaleVariables.get(foundRange).add(new PlotVariable(dataSource.getColumnName(colIndices[i]), colIndices[i], axisNum));
                }
            }
        }
        // The flattened order follows HashMap iteration; createDataSets re-sorts by axis index, so
        // the grouping is not affected.
        ArrayList<PlotVariable> variables = new ArrayList<PlotVariable>();
        for (ArrayList<PlotVariable> vars : sameScaleVariables.values()) {
            variables.addAll(vars);
        }
        setPlotVariables(variables.toArray(new PlotVariable[variables.size()]));
    }    
            
    /**
     * User-chosen SimpleDateFormat pattern for the time axis; null keeps JFreeChart's default
     * format.
     */
    String customDateTimeFormat = null;
    
    /**
     * Rebuilds the whole chart. The old chart is removed first, so an empty variable list leaves
     * the center panel blank.
     */
    public void setPlotVariables(PlotVariable[] variables) {
        currentPlotVariables = variables;
        centerPanel.removeAll();
        dataSets = createDataSets(variables);

        if (dataSets.length == 0) {
            return;
        }
                        
        JFreeChart timeSeriesChart;
        // Time-series data gets a date domain axis labelled Time; other data gets a numeric row
        // axis. Either way, dataset 0 is handed to the factory.
        if (dataSource.isTimeSeriesData()) {
            timeSeriesChart = ChartFactory.createTimeSeriesChart(null, "Time", null, dataSets[0], true, true, false);
            if (customDateTimeFormat != null) {
                XYPlot plot = (XYPlot) timeSeriesChart.getPlot();
                // The cast holds because createTimeSeriesChart gives the plot a DateAxis domain.
                DateAxis domainAxis = (DateAxis) plot.getDomainAxis();
                domainAxis.setDateFormatOverride(new SimpleDateFormat(customDateTimeFormat));
            }
        } else {
            timeSeriesChart = ChartFactory.createXYLineChart(null, "Row", null, dataSets[0], PlotOrientation.VERTICAL, true, true, false);
        }
        
        xyPlot = timeSeriesChart.getXYPlot();
        xyPlot.getRangeAxis().setLabel("Axis 1");
        for (int i = 0; i < dataSets.length; i++) {
            // Dataset 0 is already on range axis 0 from the factory, so only later datasets need a
            // new axis and a mapping to it.
            if (i > 0) {
                NumberAxis axis = new NumberAxis("Axis " + (i + 1));
                xyPlot.setRangeAxis(i, axis);
                xyPlot.setDataset(i, dataSets[i]);
                xyPlot.mapDatasetToRangeAxis(i, i);
            }            
            // Every dataset gets its own selectable renderer in place of the factory default, so
            // selection markers apply to all series; updateChartRenderers relies on this type.
            XYItemRenderer renderer = new SelectableXYLineRenderer();
            xyPlot.setRenderer(i, renderer);
            if (dataSource.isTimeSeriesData()) {
                renderer.setDefaultToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
            } else {
                renderer.setDefaultToolTipGenerator(new StandardXYToolTipGenerator());
            }            
        }
                        
        chartPanel = new SelectableChartPanel(timeSeriesChart);
        // Called with null to apply the current edit-mode toggle state to the new panel's zoom
        // settings.
        editModeButtonActionPerformed(null);
        centerPanel.add(chartPanel, BorderLayout.CENTER);        
        // Validate and repaint are needed because the panel's children change after the frame may
        // already be showing.
        centerPanel.validate();
        centerPanel.repaint();
    }
    
    /**
     * Sorts by axis index, then cuts the array into runs of equal index, one TimeSeriesDataSet per
     * run, numbered from 1 with no gaps. Example: indices [1,0,0] sort to [0,0,1], giving dataset
     * 1 with two variables and dataset 2 with one. Indices 0 and 3 would still produce datasets 1
     * and 2.
     */
    private TimeSeriesDataSet[] createDataSets(PlotVariable[] variables) {
        Arrays.sort(variables, (PlotVariable first, PlotVariable second) -> {            
            return first.getAxisIndex() - second.getAxisIndex();
        });
        
        ArrayList<TimeSeriesDataSet> dataSetList = new ArrayList<TimeSeriesDataSet>();
        ArrayList<PlotVariable> sameScaleVariables = new ArrayList<PlotVariable>();
        int axisNum = 1;
        for (PlotVariable variable : variables) {
            // A variable whose axis index differs from the current run's first one closes that run
            // and starts a new one.
            if (!sameScaleVariables.isEmpty() && sameScaleVariables.get(0).getAxisIndex() != variable.getAxisIndex()) {
                dataSetList.add(new TimeSeriesDataSet(dataSource, sameScaleVariables.toArray(new PlotVariable[0]), axisNum++));
                sameScaleVariables.clear();
                sameScaleVariables.add(variable);
            } else {
                sameScaleVariables.add(variable);
            }
        }
        // Flushes the final run; empty input yields an empty array.
        if (!sameScaleVariables.isEmpty()) {
            dataSetList.add(new TimeSeriesDataSet(dataSource, sameScaleVariables.toArray(new PlotVariable[0]), axisNum++));
        }        
        return dataSetList.toArray(new TimeSeriesDataSet[0]);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        centerPanel = new javax.swing.JPanel();
        jToolBar1 = new javax.swing.JToolBar();
        settingsButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        editModeButton = new javax.swing.JToggleButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        deleteButton = new javax.swing.JButton();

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
        jToolBar1.add(jSeparator1);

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
        jToolBar1.add(jSeparator2);

        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/themes/default/icons/delete24.png"))); // NOI18N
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

        getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void settingsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsButtonActionPerformed
        // The result is read right after setVisible(true), so this relies on that call blocking
        // until the dialog closes. Cancel changes nothing. Otherwise the date format is stored
        // first so that setPlotVariables applies it to the rebuilt chart.
        TimeSeriesSettingsDialog dialog = new TimeSeriesSettingsDialog(this, dataSource.getColumnNames(), currentPlotVariables, customDateTimeFormat);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.getReturnStatus() == TimeSeriesSettingsDialog.RET_CANCEL) {
            return;
        }
        customDateTimeFormat = dialog.getCustomDateFormat();
        setPlotVariables(dialog.getPlotVariables());
    }//GEN-LAST:event_settingsButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        // Acts on whatever the spreadsheet currently has selected, which chart drags in edit mode
        // set.
        spreadSheet.deleteSelection();
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void editModeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editModeButtonActionPerformed
        // chartPanel is null until the first chart is built; setPlotVariables also calls this with
        // a null event.
        if (chartPanel == null) {
            return;
        }
        
        // In edit mode, domain zoom is turned off so a drag selects rows instead of zooming; range
        // zoom is always off.
        chartPanel.setDomainZoomable(!editModeButton.isSelected());
        chartPanel.setRangeZoomable(false);

        // Redraws so selection markers appear or disappear as edit mode toggles.
        updateChartRenderers();
    }//GEN-LAST:event_editModeButtonActionPerformed

    /**
     * Row indices read back from the spreadsheet; the renderer searches them with
     * Arrays.binarySearch, which needs ascending order.
     */
    int[] selectedRows = null;

    private void setSelectedRows(int[] rows) {
        selectedRows = rows;
        // Delete is enabled only when at least one row is selected.
        deleteButton.setEnabled((selectedRows != null && selectedRows.length > 0));
    }

    /**
     * start and end are domain-axis values truncated to long and passed to the spreadsheet
     * unchanged. The selection is then read back from the spreadsheet, so the chart marks what the
     * spreadsheet actually selected.
     */
    private void selectionPerformed(long start, long end) {
        if (!editModeButton.isSelected()) {
            return;
        }
        
        spreadSheet.setSelectedRows(start, end);
        setSelectedRows(spreadSheet.getSelectedRows());
        updateChartRenderers();
    }
    
    private void updateChartRenderers() {
        for (int i=0; i<dataSets.length; i++) {
            // The cast holds because setPlotVariables installs a SelectableXYLineRenderer at every
            // dataset index. Firing a change event makes the plot redraw, which re-queries
            // getItemShapeVisible.
            SelectableXYLineRenderer renderer = (SelectableXYLineRenderer)xyPlot.getRenderer(i);
            renderer.notifyListeners(new RendererChangeEvent(renderer));            
        }        
    }

    /**
     * Runs on every data-change event: each dataset is told to refresh, then the selection is
     * re-read, because rows may have changed.
     */
    private void updateChartData() {
        for (int i=0; i<dataSets.length; i++) {
            dataSets[i].dataSetChanged();
        }
        setSelectedRows(spreadSheet.getSelectedRows());
    }
    
    public void showFrame() {
        setVisible(true);
    }

    /**
     * A candidate shared axis whose min and max are fixed from the first column placed on it.
     */
    class AxisRange {
        double min;
        double max;
        public AxisRange(double min, double max) {
            this.min = min;
            this.max = max;
        }
        
        /**
         * Nested ranges match when the wider span is at most three times the narrower one. Partly
         * overlapping ranges match when both spans are at most three times the overlap. Example:
         * this [0,10] and new [5,20] overlap by 5; 15/5 is 3 and 10/5 is 2, so they match.
         * Disjoint ranges never match. A zero-width range gives a division by zero, which yields
         * Infinity or NaN; both fail the test, so a constant column always opens its own axis.
         */
        public boolean canCoverMostOfTheRange(double min, double max) {
            if (contains(this.min, this.max, min, max)) {
                if ((this.max - this.min) / (max - min) <= 3) {
                    return true;
                }
                return false;
            } else if (contains(min, max, this.min, this.max)) {
                if ((max - min) / (this.max - this.min) <= 3) {
                    return true;
                }
                return false;
            } else if (intersects(this.min, this.max, min)) {
                double overlap = this.max - min;
                if ((max - min) / overlap <= 3 && (this.max - this.min) / overlap <= 3) {
                    return true;
                }
                return false;
            } else if (intersects(this.min, this.max, max)) {
                double overlap = max - this.min;
                if ((max - min) / overlap <= 3 && (this.max - this.min) / overlap <= 3) {
                    return true;
                }
                return false;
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
     * Records the press and drag x positions only in edit mode, paints a translucent band between
     * them, and on release converts both positions to domain values.
     */
    class SelectableChartPanel extends ChartPanel {

        public SelectableChartPanel(JFreeChart chart) {
            super(chart);
        }
        int selectionStartX = -1;
        int selectionEndX = -1;

        @Override
        public void mousePressed(java.awt.event.MouseEvent e) {
            // The superclass handlers run first so normal zoom and pan keep working outside edit
            // mode.
            super.mousePressed(e);			
            if (!editModeButton.isSelected()) {
                return;
            }
            selectionStartX = e.getX();
        }

        @Override
        public void mouseReleased(java.awt.event.MouseEvent e) {
            super.mouseReleased(e);
            if (!editModeButton.isSelected()) {
                return;
            }

            // chartPanel here is this panel, as set in setPlotVariables. Pixel x positions become
            // domain values against the current data area and are swapped so start is not after
            // end. A click without a drag sends equal start and end.
            Rectangle2D plotArea = chartPanel.getScreenDataArea();
            long selectionStart = (long) xyPlot.getDomainAxis().java2DToValue(selectionStartX, plotArea, xyPlot.getDomainAxisEdge());
            long selectionEnd = (long) xyPlot.getDomainAxis().java2DToValue(e.getX(), plotArea, xyPlot.getDomainAxisEdge());
            if (selectionEnd < selectionStart) {
                long tmp = selectionStart;
                selectionStart = selectionEnd;
                selectionEnd = tmp;
            }

            selectionPerformed(selectionStart, selectionEnd);
            // Resetting both to -1 stops paintComponent from drawing the band.
            selectionStartX = -1;
            selectionEndX = -1;
        }
        
        @Override
        public void mouseDragged(java.awt.event.MouseEvent e) {
            super.mouseDragged(e);
            if (!editModeButton.isSelected()) {
                return;
            }
            selectionEndX = e.getX();
        }

        /**
         * Blue with alpha 75 of 255, so the plot stays visible under the band.
         */
        Color selectionFillColor = new Color(0, 0, 255, 75);

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (!editModeButton.isSelected()) {
                return;
            }

            // The band is drawn only once both a press and a drag have been recorded, and it is
            // clamped horizontally to the data area.
            if (selectionStartX >= 0 && selectionEndX >= 0) {
                Graphics2D g2d = (Graphics2D) g;
                Rectangle2D plotArea = getScreenDataArea();
                int startX = (selectionStartX < selectionEndX) ? selectionStartX : selectionEndX;
                int endX = (selectionStartX < selectionEndX) ? selectionEndX : selectionStartX;
                if (startX < (int)plotArea.getX()) {
                    startX = (int)plotArea.getX();
                }
                if (endX > (int)(plotArea.getX() + plotArea.getWidth())) {
                    endX = (int)(plotArea.getX() + plotArea.getWidth());
                }
                g2d.setPaint(selectionFillColor);
                g2d.fillRect(startX, (int)plotArea.getY(), endX - startX, (int)plotArea.getHeight());
            }
        }
    }

    /**
     * Lines are drawn as usual; item shapes show only for selected rows, and only in edit mode.
     */
    class SelectableXYLineRenderer extends XYLineAndShapeRenderer {

        public SelectableXYLineRenderer() {
            
        }

        @Override
        public boolean getItemShapeVisible(int series, int item) {
            if (!editModeButton.isSelected()) {
                return false;
            }
            
            // Treats the item index within a series as the row index in the selection array.
            if (selectedRows != null && Arrays.binarySearch(selectedRows, item) >= 0) {
                return true;
            } else {
                return false;
            }

        }

        @Override
        public Shape getItemShape(int row, int column) {
            // Every item uses the same small diagonal cross, created anew on each call.
            return ShapeUtils.createDiagonalCross(2, 0.3f);
        }
    }



    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel centerPanel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JToggleButton editModeButton;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JButton settingsButton;
    // End of variables declaration//GEN-END:variables
}
