/*
 * Checks TimeSeriesFrame against a four-column time series. It covers how columns are grouped onto
 * shared range axes, what the settings dialog changes or leaves alone, selecting rows by dragging
 * in edit mode, deleting them, and the window size a new frame opens at. The frame reads from the
 * same CsvDataSource as a SpreadSheet. So a drag on the chart shows up as the sheet's selection,
 * and a delete shows up in both the source and the chart.
 */
package com.norsavia.datavisual.timeseries;

import static com.norsavia.datavisual.TestSupport.button;
import static com.norsavia.datavisual.TestSupport.clickLater;
import static com.norsavia.datavisual.TestSupport.drag;
import static com.norsavia.datavisual.TestSupport.field;
import static com.norsavia.datavisual.TestSupport.onEdt;
import static com.norsavia.datavisual.TestSupport.openCsv;
import static com.norsavia.datavisual.TestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.datavisual.datasource.CsvDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariableTable;
import com.norsavia.datavisual.xy.XYFrame;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.jfree.chart.axis.DateAxis;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimeSeriesFrameTest {

    @TempDir
    Path dir;
    CsvDataSource source;
    SpreadSheet sheet;
    TimeSeriesFrame frame;

    @BeforeEach
    void openFrame() throws Exception {
        // Speed 1 to 4 and Gust 2 to 5 have like spans that overlap. Temp 20 to 23 and Depth 100
        // to 400 lie apart from them, which gives three axis groups.
        source = openCsv(dir, "data.csv", "datetime,Speed,Gust,Temp,Depth\n"
                + "01/02/26 10:00:00,1,2,20,100\n"
                + "01/02/26 10:00:01,2,3,21,200\n"
                + "01/02/26 10:00:02,3,4,22,300\n"
                + "01/02/26 10:00:03,4,5,23,400\n");
        onEdt(() -> {
            sheet = new SpreadSheet();
            sheet.loadDataSet(source);
            frame = new TimeSeriesFrame(source, sheet);
            // As the main window passes all rows of all columns.
            frame.setColumnsToDisplay(new int[] {0, 1, 2, 3});
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        onEdt(frame::dispose);
    }

    /**
     * Lists, for each data set of the frame, the names of the columns plotted in it.
     */
    String[][] plottedNames() {
        String[][] names = new String[frame.dataSets.length][];
        for (int i = 0; i < names.length; i++) {
            names[i] = new String[frame.dataSets[i].getSeriesCount()];
            for (int series = 0; series < names[i].length; series++) {
                names[i][series] = frame.dataSets[i].plotVariables[series].getName();
            }
        }
        return names;
    }

    @Test
    void columnsOfLikeRangeShareAnAxisAndSettingsChangeThePlot() throws Exception {
        // One data set and one range axis per group: Speed with Gust, then Temp, then Depth.
        assertEquals(3, frame.dataSets.length);
        assertEquals(3, frame.xyPlot.getRangeAxisCount());
        assertTrue(frame.xyPlot.getDomainAxis() instanceof DateAxis);
        assertTrue(Arrays.asList(plottedNames()).stream().anyMatch(names -> Arrays.equals(names, new String[] {"Speed", "Gust"})),
                "Speed and Gust share an axis");

        clickLater(field(frame, "settingsButton"));
        TimeSeriesSettingsDialog dialog = waitForWindow(TimeSeriesSettingsDialog.class);
        onEdt(() -> {
            // Row i of the variables table is data column i. Table column 1 holds whether the
            // column is plotted, and table column 2 holds its axis number.
            PlotVariableTable table = field(dialog, "variablesTable");
            assertEquals(true, table.getValueAt(2, 1), "the dialog shows what is plotted");
            // Gust and Temp stop being plotted, Speed moves to axis 4 and Depth to axis 7, and the
            // time axis gets its own format.
            table.setValueAt(false, 1, 1);
            table.setValueAt(false, 2, 1);
            table.setValueAt(4, 0, 2);
            table.setValueAt(7, 3, 2);
            ((JTextField) field(dialog, "dateFormatField")).setText("HH:mm:ss");
            button(dialog, "OK").doClick();
        });
        onEdt(() -> { });

        // Only Speed and Depth remain, each in its own data set.
        assertArrayEquals(new String[][] {{"Speed"}, {"Depth"}}, plottedNames());
        assertEquals(0, frame.dataSets[0].plotVariables[0].getAxisIndex(), "axes run from 0 without gaps");
        assertEquals(1, frame.dataSets[1].plotVariables[0].getAxisIndex());
        // Axis numbers 4 and 7 were renumbered to 0 and 1. Range axis 1 is labelled Axis 2,
        // counting from one.
        assertEquals("Axis 2", frame.xyPlot.getRangeAxis(1).getLabel());
        assertEquals("HH:mm:ss", ((SimpleDateFormat) ((DateAxis) frame.xyPlot.getDomainAxis()).getDateFormatOverride()).toPattern());
    }

    @Test
    void settingsCancelAndAnInvalidDateFormatChangeNothing() throws Exception {
        // Kept so the test can show afterwards that cancelling leaves the same data set array in
        // place.
        TimeSeriesDataSet[] before = frame.dataSets;
        clickLater(field(frame, "settingsButton"));
        TimeSeriesSettingsDialog dialog = waitForWindow(TimeSeriesSettingsDialog.class);
        // q is not a SimpleDateFormat pattern letter, so OK shows a message dialog instead of
        // closing.
        onEdt(() -> ((JTextField) field(dialog, "dateFormatField")).setText("qqq"));
        clickLater(button(dialog, "OK"));
        JDialog message = waitForWindow(JDialog.class);
        onEdt(message::dispose);
        assertTrue(dialog.isShowing(), "an invalid format keeps the dialog open");

        onEdt(() -> button(dialog, "Cancel").doClick());
        onEdt(() -> { });
        // Cancel leaves a return status of 0, and no custom date format is kept.
        assertEquals(0, dialog.getReturnStatus());
        assertSame(before, frame.dataSets);
        assertNull(frame.customDateTimeFormat);
    }

    @Test
    void editModeDragSelectsRowsAndDeleteRemovesThem() throws Exception {
        onEdt(() -> {
            button(frame, "Edit Mode").doClick();
            // Painting at once lays out the chart, so the screen data area and the axis scale are
            // known before pixels are computed.
            frame.chartPanel.paintImmediately(frame.chartPanel.getBounds());
            Rectangle2D area = frame.chartPanel.getScreenDataArea();
            DateAxis axis = (DateAxis) frame.xyPlot.getDomainAxis();
            // Rows are one second apart. A 300 ms margin either side of rows 1 and 2 takes in
            // those two and leaves out rows 0 and 3.
            int from = (int) axis.valueToJava2D(source.getRowTime(1) - 300, area, frame.xyPlot.getDomainAxisEdge());
            int to = (int) axis.valueToJava2D(source.getRowTime(2) + 300, area, frame.xyPlot.getDomainAxisEdge());
            drag(frame.chartPanel, from, (int) area.getCenterY(), to, (int) area.getCenterY());
        });
        assertArrayEquals(new int[] {1, 2}, sheet.getSelectedRows());
        // The frame keeps the same rows in its selectedRows.
        assertArrayEquals(new int[] {1, 2}, frame.selectedRows);
        JButton delete = field(frame, "deleteButton");
        assertTrue(delete.isEnabled());

        onEdt(delete::doClick);
        assertEquals(2, source.getNumRows());
        // Rows 0 and 3 remain, and the Speed of what was row 3 is 4.
        assertEquals(4.0, source.getData(1, 0));
        assertEquals(2, frame.dataSets[0].getItemCount(0), "the chart follows");
        // After the delete, the button is disabled again.
        assertFalse(delete.isEnabled());
    }

    @Test
    void chartWindowsWithNoColumnsLetLaterListenersHearChanges() throws Exception {
        ArrayList<Object> heard = new ArrayList<>();
        onEdt(() -> {
            // Both frames are made with no columns to display and are never shown. The listener
            // added after them must still get the single change event.
            new TimeSeriesFrame(source, sheet);
            new XYFrame(source, sheet);
            source.addDataListener(heard::add);
            source.setData(0, 0, 9);
        });
        assertEquals(1, heard.size());
    }

    @Test
    void aNewWindowOpensAtTheLastSize() throws Exception {
        // The empty task after the resize lets the resize events be handled before the next frame
        // is made. That frame then opens at 640 by 480.
        onEdt(() -> frame.setSize(640, 480));
        onEdt(() -> { });
        onEdt(() -> {
            TimeSeriesFrame next = new TimeSeriesFrame(source, sheet);
            assertEquals(new Dimension(640, 480), next.getSize());
        });
    }

    @Test
    void axisRangesShareWhenTheSpansAreWithinThreeTimes() {
        // AxisRange is an inner class, so it is made through the frame. Each case tests a column's
        // min and max against the span 0 to 100, and the messages give the larger span over the
        // smaller. A ratio above three, as with 100/10 or 400/100, means no shared axis, and so
        // does too little overlap.
        TimeSeriesFrame.AxisRange range = frame.new AxisRange(0, 100);
        assertTrue(range.canCoverMostOfTheRange(10, 50), "inside, 100/40");
        assertFalse(range.canCoverMostOfTheRange(10, 20), "inside, 100/10");
        assertTrue(range.canCoverMostOfTheRange(-20, 200), "around, 220/100");
        assertFalse(range.canCoverMostOfTheRange(-100, 300), "around, 400/100");
        assertTrue(range.canCoverMostOfTheRange(50, 200), "overlapping above");
        assertTrue(range.canCoverMostOfTheRange(-50, 50), "overlapping below");
        assertFalse(range.canCoverMostOfTheRange(90, 200), "overlapping by too little");
        assertFalse(range.canCoverMostOfTheRange(150, 300), "apart");
        // Two zero-width ranges do not share, even when equal.
        assertFalse(frame.new AxisRange(5, 5).canCoverMostOfTheRange(5, 5), "constant columns");
    }
}
