/*
 * Checks that SurfacePlotFrame shows no canvas until X, Y and Z columns are set. It then builds a
 * SurfaceCanvas in its center panel. It builds a new canvas when the settings dialog changes Z and
 * when the source's data change. The four rows form a two-by-two grid of X and Y, with Z and W as
 * two sets of heights.
 */
package com.norsavia.datavisual.surfaceplot;

import static com.norsavia.datavisual.TestSupport.button;
import static com.norsavia.datavisual.TestSupport.clickLater;
import static com.norsavia.datavisual.TestSupport.field;
import static com.norsavia.datavisual.TestSupport.onEdt;
import static com.norsavia.datavisual.TestSupport.openCsv;
import static com.norsavia.datavisual.TestSupport.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norsavia.datavisual.datasource.CsvDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.utils.ui.surfaceplot.SurfaceCanvas;

import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SurfacePlotFrameTest {

    @TempDir
    Path dir;

    @Test
    void showsTheCanvasOnceXYAndZAreSetAndFollowsSettingsAndData() throws Exception {
        CsvDataSource source = openCsv(dir, "data.csv", "X,Y,Z,W\n0,0,1,5\n1,0,2,6\n0,1,3,7\n1,1,4,8\n");
        SpreadSheet sheet = new SpreadSheet();
        sheet.loadDataSet(source);
        SurfacePlotFrame frame = new SurfacePlotFrame(source, sheet);
        JPanel center = field(frame, "centerPanel");
        onEdt(() -> frame.setVisible(true));
        // Nothing is plotted before columns are chosen.
        assertEquals(0, center.getComponentCount());

        // The three columns given are X, Y and Z, and the settings dialog later shows Z at index 2
        // of its Z list.
        onEdt(() -> frame.setColumnsToDisplay(new int[] {0, 1, 2}));
        SurfaceCanvas canvas = (SurfaceCanvas) center.getComponent(0);
        assertSame(frame.surfaceCanvas, canvas);

        clickLater(field(frame, "settingsButton"));
        SurfacePlotSettingsDialog dialog = waitForWindow(SurfacePlotSettingsDialog.class);
        // Choosing W, the fourth column, for Z and pressing OK replaces the canvas.
        onEdt(() -> {
            assertEquals(2, ((JComboBox<?>) field(dialog, "zComboBox")).getSelectedIndex());
            ((JComboBox<?>) field(dialog, "zComboBox")).setSelectedIndex(3);
            button(dialog, "OK").doClick();
        });
        onEdt(() -> { });
        assertEquals("W", ((PlotVariable) field(frame, "currentZVariable")).getName());
        assertNotSame(canvas, center.getComponent(0));

        canvas = frame.surfaceCanvas;
        // A data change alone also replaces the canvas, so the frame follows the source.
        onEdt(() -> source.setData(0, 2, 9));
        assertNotSame(canvas, center.getComponent(0));
        onEdt(frame::dispose);
    }
}
