/*
 * Checks XYFrame, which plots the first chosen column as X against the others. It covers the
 * settings dialog, the trend lines and row selection by a rectangle in edit mode. Line is 1 + 2x,
 * and Big rises from 1000 by 100 per row. Dragging on the chart selects rows in the SpreadSheet
 * that shares the CsvDataSource, and delete removes them from both.
 */
package com.norsavia.datavisual.xy;

import static com.norsavia.datavisual.TestSupport.button;
import static com.norsavia.datavisual.TestSupport.clickLater;
import static com.norsavia.datavisual.TestSupport.drag;
import static com.norsavia.datavisual.TestSupport.field;
import static com.norsavia.datavisual.TestSupport.onEdt;
import static com.norsavia.datavisual.TestSupport.openCsv;
import static com.norsavia.datavisual.TestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.datavisual.datasource.CsvDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariableTable;

import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.function.DoubleUnaryOperator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XYFrameTest {

    @TempDir
    Path dir;
    CsvDataSource source;
    SpreadSheet sheet;
    XYFrame frame;

    // Quad is 1 + 2x + 3x².
    @BeforeEach
    void openFrame() throws Exception {
        source = openCsv(dir, "data.csv", "X,Quad,Line,Big\n0,1,1,1000\n1,6,3,1100\n2,17,5,1200\n3,34,7,1300\n4,57,9,1400\n5,86,11,1500\n");
        onEdt(() -> {
            sheet = new SpreadSheet();
            sheet.loadDataSet(source);
            frame = new XYFrame(source, sheet);
            frame.setSize(600, 400);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        onEdt(frame::dispose);
    }

    void chooseTrend(String choice) throws Exception {
        // Clicking the trend button opens an input JOptionPane. Setting its input value and then
        // its value to OK closes it, as a user's choice would.
        clickLater(field(frame, "trendTypeB"));
        JDialog dialog = waitForWindow(JDialog.class);
        onEdt(() -> {
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            pane.setInputValue(choice);
            pane.setValue(JOptionPane.OK_OPTION);
        });
        onEdt(() -> { });
    }

    void assertTrend(DoubleUnaryOperator expected) {
        XYDataset trend = frame.xyPlot.getDataset(1);
        // The trend line is the plot's second data set, sampled at 100 points. Each point is
        // compared with the expected curve to within 1e-6.
        assertEquals(100, trend.getItemCount(0));
        for (int item = 0; item < 100; item++) {
            double x = trend.getXValue(0, item);
            assertEquals(expected.applyAsDouble(x), trend.getYValue(0, item), 1e-6);
        }
    }

    @Test
    void firstColumnIsXAndSettingsChangeThePlot() throws Exception {
        // Columns 0, 1 and 2 make X the domain and Quad and Line the y series.
        onEdt(() -> frame.setColumnsToDisplay(new int[] {0, 1, 2}));
        assertEquals("X", frame.xyPlot.getDomainAxis().getLabel());
        assertEquals(2, frame.dataSets.length, "Quad and Line are too far apart to share an axis");

        clickLater(field(frame, "settingsButton"));
        XYSettingsDialog dialog = waitForWindow(XYSettingsDialog.class);
        // Index 2 of the x combo picks Line for X.
        onEdt(() -> {
            ((JComboBox<?>) field(dialog, "xComboBox")).setSelectedIndex(2);
            // yTable rows follow column order. Line, row 2, stops being plotted, and Big, row 3,
            // is plotted on axis 5.
            PlotVariableTable yTable = field(dialog, "yTable");
            yTable.setValueAt(false, 2, 1);
            yTable.setValueAt(true, 3, 1);
            yTable.setValueAt(5, 3, 2);
            // Typed, and not yet committed when OK is pressed.
            ((JSpinner.DefaultEditor) ((JSpinner) field(dialog, "markerSizeSpinner")).getEditor()).getTextField().setText("5");
            // OK must commit the typed marker size, which gives dotSize 5.
            button(dialog, "OK").doClick();
        });
        onEdt(() -> { });

        assertEquals("Line", frame.xyPlot.getDomainAxis().getLabel());
        assertEquals(5, frame.dotSize);
        // Quad and Big keep separate data sets.
        assertEquals(2, frame.dataSets.length);
        assertEquals("Quad", frame.dataSets[0].getSeriesName(0));
        assertEquals("Big", frame.dataSets[1].getSeriesName(0));
    }

    @Test
    void trendLineOfEachType() throws Exception {
        onEdt(() -> frame.setColumnsToDisplay(new int[] {0, 1}));
        chooseTrend("Linear");
        // Least squares over the six points: mean X is 2.5 and mean Quad is 33.5. The sum of (x -
        // 2.5)(y - 33.5) is 297.5 and the sum of (x - 2.5)² is 17.5, so the slope is 17. The
        // intercept is 33.5 - 17 × 2.5 = -9.
        assertTrend(x -> -9 + 17 * x);
        chooseTrend("Polynomial (2nd Order)");
        assertTrend(x -> 1 + 2 * x + 3 * x * x);
        chooseTrend("Polynomial (3rd Order)");
        // The data are exactly quadratic, so the third-order fit has a zero cubic term and gives
        // the same curve.
        assertTrend(x -> 1 + 2 * x + 3 * x * x);
        chooseTrend("None");
        // With None, the trend data set is gone and only the data remain.
        assertEquals(1, frame.xyPlot.getDatasetCount());
    }

    @Test
    void polynomialFitLeavesOutMissingValues() throws Exception {
        onEdt(() -> {
            frame.setColumnsToDisplay(new int[] {0, 1});
            // Row 3 loses its Quad value and row 4 its X. The other four rows lie on the curve, so
            // the fit still gives 1, 2 and 3.
            source.setData(3, 1, Double.NaN);
            source.setData(4, 0, Double.NaN);
        });
        // polynomialFit takes a data set, a series index and a degree, and returns the
        // coefficients from the constant term up.
        double[] coefficients = RegressionFit.polynomialFit(frame.dataSets[0], 0, 2);
        assertArrayEquals(new double[] {1, 2, 3}, coefficients, 1e-9);
    }

    @Test
    void editModeRectangleSelectsRowsAndDeleteRemovesThem() throws Exception {
        onEdt(() -> {
            frame.setColumnsToDisplay(new int[] {0, 1});
            button(frame, "Edit Mode").doClick();
            frame.chartPanel.paintImmediately(frame.chartPanel.getBounds());
            Rectangle2D area = frame.chartPanel.getScreenDataArea();
            // The rectangle runs from X 0.5 to 2.5 and Y 3 to 20. Only (1, 6) and (2, 17), rows 1
            // and 2, lie inside it.
            int x1 = (int) frame.xyPlot.getDomainAxis().valueToJava2D(0.5, area, frame.xyPlot.getDomainAxisEdge());
            int x2 = (int) frame.xyPlot.getDomainAxis().valueToJava2D(2.5, area, frame.xyPlot.getDomainAxisEdge());
            int y1 = (int) frame.xyPlot.getRangeAxis().valueToJava2D(3, area, frame.xyPlot.getRangeAxisEdge());
            int y2 = (int) frame.xyPlot.getRangeAxis().valueToJava2D(20, area, frame.xyPlot.getRangeAxisEdge());
            drag(frame.chartPanel, x1, y1, x2, y2);
        });
        assertArrayEquals(new int[] {1, 2}, sheet.getSelectedRows());
        JButton delete = field(frame, "deleteButton");
        assertTrue(delete.isEnabled());

        onEdt(delete::doClick);
        assertEquals(4, source.getNumRows());
        // Row 1 now holds what was row 3, with Quad 34.
        assertEquals(34.0, source.getData(1, 1));
        assertEquals(4, frame.dataSets[0].getItemCount(0), "the chart follows");
    }
}
