/*
 * Drives a SpreadSheet shown in a frame with mouse presses and calls on the event thread, and
 * checks the effect on the CsvDataSource it was loaded with. Table column 0 holds the row names,
 * so table column n shows data column n - 1. getSelectedColumns and the data source use data
 * indexes. Each test starts from the four-row time series in CSV, and selectionChanges counts the
 * selection events the sheet reports.
 */
package com.norsavia.datavisual.spreadsheet;

import static com.norsavia.datavisual.TestSupport.button;
import static com.norsavia.datavisual.TestSupport.clickLater;
import static com.norsavia.datavisual.TestSupport.field;
import static com.norsavia.datavisual.TestSupport.onEdt;
import static com.norsavia.datavisual.TestSupport.openCsv;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norsavia.datavisual.FindDialog;
import com.norsavia.datavisual.datasource.CsvDataSource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpreadSheetTest {

    /**
     * Four rows one second apart, with three data columns: Speed 1 to 4, Temp 20 to 23 and Water
     * Depth 100 to 400.
     */
    static final String CSV = "datetime,\"Speed\",\"Temp\",\"Water Depth\"\n"
            + "01/02/26 10:00:00,1,20,100\n"
            + "01/02/26 10:00:01,2,21,200\n"
            + "01/02/26 10:00:02,3,22,300\n"
            + "01/02/26 10:00:03,4,23,400\n";

    @TempDir
    Path dir;
    CsvDataSource source;
    SpreadSheet sheet;
    JTable table;
    JFrame frame;
    AtomicInteger selectionChanges = new AtomicInteger();

    @BeforeEach
    void loadSheet() throws Exception {
        source = openCsv(dir, "data.csv", CSV);
        onEdt(() -> {
            // Loaded and shown as the main window's openCsv does.
            sheet = new SpreadSheet();
            sheet.loadDataSet(source);
            sheet.addSelectionListener(e -> selectionChanges.incrementAndGet());
            frame = new JFrame();
            frame.getContentPane().add(sheet, BorderLayout.CENTER);
            frame.setSize(400, 300);
            frame.setVisible(true);
            // The sheet's table field is fetched by name so the tests can press on and inspect the
            // JTable directly.
            table = field(sheet, "table");
        });
    }

    @AfterEach
    void closeFrame() throws Exception {
        onEdt(frame::dispose);
    }

    // A user's mouse press on the component.
    void press(Component component, Rectangle rect, int modifiers) throws Exception {
        // The press lands two pixels inside the top-left corner of the rectangle, with button 1
        // down added to the given modifiers. A shift or ctrl mask then extends or adds to the
        // selection as a real click would. Only a press is sent, and the tests rely on that alone
        // to change the table's selection.
        onEdt(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, rect.x + 2, rect.y + 2, 1, false, MouseEvent.BUTTON1)));
    }

    void clickHeader(int tableColumn, int modifiers) throws Exception {
        // Header rectangles are in header coordinates, so the press goes to the header component,
        // not the table.
        press(table.getTableHeader(), table.getTableHeader().getHeaderRect(tableColumn), modifiers);
    }

    void clickRowName(int row, int modifiers) throws Exception {
        // Column 0 of the table is the row-name column.
        press(table, table.getCellRect(row, 0, false), modifiers);
    }

    void clickCell(int row, int tableColumn, int modifiers) throws Exception {
        press(table, table.getCellRect(row, tableColumn, false), modifiers);
    }

    String clipboardText() throws Exception {
        // Reads the system clipboard as a string. getData throws if the clipboard holds no text.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    @Test
    void showsRowNamesColumnNamesAndValues() throws Exception {
        // Three data columns plus the row-name column.
        assertEquals(4, table.getColumnCount());
        assertEquals("Water Depth", table.getColumnName(3));
        // The row name for row 1 is its time as day, month name and year. Parsing the CSV's form
        // of the same time gives the expected text.
        assertEquals(new SimpleDateFormat("dd-MMM-yy HH:mm:ss").format(new SimpleDateFormat("MM/dd/yy HH:mm:ss").parse("01/02/26 10:00:01")),
                table.getValueAt(1, 0));
        assertEquals("21.0", table.getValueAt(1, 2));
        // With auto-resize off, each column keeps its own width, so the row-name column must be
        // wide enough by itself. The check compares it with the rendered width of one row name.
        assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
        assertTrue(table.getColumnModel().getColumn(0).getWidth() > table.getFontMetrics(table.getFont()).stringWidth(source.getRowName(1)),
                "the row names show whole");
    }

    @Test
    void editingACellStoresTheNumberAndOtherTextNothing() throws Exception {
        // Table cell (1, 2) is Temp in row 1, which is data cell (1, 1).
        onEdt(() -> table.setValueAt("7.5", 1, 2));
        assertEquals(7.5, source.getData(1, 1));
        assertTrue(source.isDataChanged());
        assertEquals("7.5", table.getValueAt(1, 2));

        // Text that is not a number, and empty text, both leave the stored value as it was.
        onEdt(() -> table.setValueAt("abc", 1, 2));
        onEdt(() -> table.setValueAt("", 1, 2));
        assertEquals(7.5, source.getData(1, 1));
    }

    @Test
    void copyThenPasteWritesTheCellsFromTheSelectedCellOn() throws Exception {
        // A press, then a shift-press, span table columns 1 and 2, that is Speed and Temp for rows
        // 0 and 1.
        clickCell(0, 1, 0);
        clickCell(1, 2, InputEvent.SHIFT_DOWN_MASK);
        assertTrue(sheet.canCopy());
        assertTrue(selectionChanges.get() > 0, "selection listeners are told");
        onEdt(sheet::copySelection);
        // Copied cells are tab-separated, one line per row, each line ending in a newline, with
        // values written as doubles.
        assertEquals("1.0\t20.0\n2.0\t21.0\n", clipboardText());

        // The single selected cell, row 2 of Temp, is where the paste starts. The two-by-two block
        // lands on rows 2 and 3, data columns 1 and 2.
        clickCell(2, 2, 0);
        assertTrue(sheet.canPaste());
        onEdt(sheet::pasteSelection);
        assertEquals(1.0, source.getData(2, 1));
        assertEquals(20.0, source.getData(2, 2));
        assertEquals(2.0, source.getData(3, 1));
        assertEquals(21.0, source.getData(3, 2));
        assertEquals(3.0, source.getData(2, 0), "cells left of the paste stay");
    }

    @Test
    void pastePastTheEdgeWritesOnlyWhatFitsAndSkipsText() throws Exception {
        // The clipboard gets comma-separated text that overhangs the sheet. Pasted at row 3, data
        // column 1, only the first line's first two fields have cells, and the second of them, x,
        // is not a number.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("9,x,9\n8,8,8\n7,7,7\n"), null);
        clickCell(3, 2, 0);
        onEdt(sheet::pasteSelection);
        assertEquals(9.0, source.getData(3, 1));
        assertEquals(400.0, source.getData(3, 2), "a field that is not a number leaves its cell");
        assertEquals(22.0, source.getData(2, 1), "rows above the paste stay");
    }

    @Test
    void deleteRemovesWholeColumnsOrWholeRowsOnly() throws Exception {
        // A part of a column or a row can't be deleted.
        clickCell(0, 1, 0);
        clickCell(2, 2, InputEvent.SHIFT_DOWN_MASK);
        // Rows 0 to 2 of Speed and Temp are selected, so delete is disabled. Calling it anyway
        // still leaves three columns and four rows.
        assertFalse(sheet.canDelete());
        onEdt(sheet::deleteSelection);
        assertEquals(3, source.getNumColumns());
        assertEquals(4, source.getNumRows());

        // A header press selects a whole column, and ctrl adds Water Depth, the third data column,
        // to Speed.
        clickHeader(1, 0);
        clickHeader(3, InputEvent.CTRL_DOWN_MASK);
        assertArrayEquals(new int[] {0, 1, 2, 3}, sheet.getSelectedRows());
        assertArrayEquals(new int[] {0, 2}, sheet.getSelectedColumns());
        assertTrue(sheet.canDelete());
        onEdt(sheet::deleteSelection);
        assertArrayEquals(new String[] {"Temp"}, source.getColumnNames());
        assertEquals(2, table.getColumnCount());
        assertEquals(4, source.getNumRows());
        assertFalse(sheet.canDelete(), "the deleted selection is gone");

        // Pressing row names 1 and 2 selects those rows across every column. Only Temp is left, so
        // the selected columns are just 0.
        clickRowName(1, 0);
        clickRowName(2, InputEvent.SHIFT_DOWN_MASK);
        assertArrayEquals(new int[] {0}, sheet.getSelectedColumns());
        assertTrue(sheet.canDelete());
        onEdt(sheet::deleteSelection);
        assertEquals(2, source.getNumRows());
        assertEquals(2, table.getRowCount());
        // Rows 0 and 3 remain, with Temp 20 and 23.
        assertEquals(20.0, source.getData(0, 0));
        assertEquals(23.0, source.getData(1, 0));
    }

    @Test
    void selectedSubsetSavesToItsOwnFile() throws Exception {
        // The selection covers rows 1 and 2 across all three data columns.
        clickCell(1, 1, 0);
        clickCell(2, 3, InputEvent.SHIFT_DOWN_MASK);
        // The subset is a data source of its own. Saving it to part.csv writes only the selected
        // cells, with the row times they had.
        CsvDataSource subset = (CsvDataSource) sheet.getSelectedSubset();
        subset.setFilePath(dir.resolve("part.csv").toString());
        subset.save();

        CsvDataSource part = openCsv(dir, "part-again.csv", Files.readString(dir.resolve("part.csv")));
        assertArrayEquals(new String[] {"Speed", "Temp", "Water Depth"}, part.getColumnNames());
        assertEquals(2, part.getNumRows());
        assertEquals(source.getRowTime(1), part.getRowTime(0));
        // Subset row 1 is source row 2, where Water Depth is 300.
        assertEquals(300.0, part.getData(1, 2));
        assertEquals(CSV, Files.readString(dir.resolve("data.csv")), "the loaded file is untouched");
    }

    @Test
    void fitColumnHeadersShowsEveryWholeName() throws Exception {
        // Loading a second data set replaces the first in the same table.
        CsvDataSource wide = openCsv(dir, "wide.csv", "a,\"A column with a very long name indeed\"\n1,2\n");
        onEdt(() -> {
            sheet.loadDataSet(wide);
            sheet.fitColumnHeaders();
        });
        // An empty task on the event thread runs after anything queued during the fit, so the
        // widths are read once that work has run.
        onEdt(() -> { });
        int nameWidth = table.getFontMetrics(table.getTableHeader().getFont()).stringWidth(wide.getColumnName(1));
        // Table column 2 shows data column 1, whose long name must fit. Column 1, named a, keeps
        // 75 pixels, Swing's default TableColumn width.
        assertTrue(table.getColumnModel().getColumn(2).getWidth() > nameWidth);
        assertEquals(75, table.getColumnModel().getColumn(1).getWidth(), "a wide enough column keeps its width");
    }

    @Test
    void findColumnSelectsTheNextMatchThenNone() throws Exception {
        AtomicInteger found = new AtomicInteger();
        // The match ignores case. TEMP finds Temp at data column 1, which is then selected over
        // all rows.
        onEdt(() -> found.set(sheet.findColumn("TEMP", 0)));
        assertEquals(1, found.get());
        assertArrayEquals(new int[] {1}, sheet.getSelectedColumns());
        assertArrayEquals(new int[] {0, 1, 2, 3}, sheet.getSelectedRows());

        // The search starts at the given index and goes forward. From 2, e matches Water Depth at
        // once. From 2, temp finds nothing and gives -1, with no wrap back to Temp at 1.
        onEdt(() -> found.set(sheet.findColumn("e", 2)));
        assertEquals(2, found.get());
        onEdt(() -> found.set(sheet.findColumn("temp", 2)));
        assertEquals(-1, found.get());
    }

    @Test
    void findDialogSearchesANewNameFromTheFirstColumn() throws Exception {
        FindDialog[] dialog = new FindDialog[1];
        // The dialog gets the frame as its owner and the sheet to search.
        onEdt(() -> dialog[0] = new FindDialog(frame, sheet));
        JTextField text = field(dialog[0], "findTF");

        onEdt(() -> text.setText("depth"));
        // The click is queued, so the empty task on the event thread that follows waits until it
        // has run.
        clickLater(button(dialog[0].getContentPane(), "Find"));
        onEdt(() -> { });
        assertArrayEquals(new int[] {2}, sheet.getSelectedColumns());

        // The other name's only column lies before the last match.
        onEdt(() -> text.setText("speed"));
        clickLater(button(dialog[0].getContentPane(), "Find"));
        onEdt(() -> { });
        assertArrayEquals(new int[] {0}, sheet.getSelectedColumns());
    }

    @Test
    void timeSeriesRangeSelectsWholeRows() throws Exception {
        // Row times in milliseconds pick rows 1 and 2. The whole rows are selected, which makes
        // them deletable.
        onEdt(() -> sheet.setSelectedRows(source.getRowTime(1), source.getRowTime(2)));
        assertArrayEquals(new int[] {1, 2}, sheet.getSelectedRows());
        assertArrayEquals(new int[] {0, 1, 2}, sheet.getSelectedColumns());
        assertTrue(sheet.canDelete());

        // Without row times, the row index is the place on the chart.
        CsvDataSource plain = openCsv(dir, "plain.csv", "a\n5\n6\n7\n");
        onEdt(() -> {
            sheet.loadDataSet(plain);
            // Here 2 and 10 are row indexes, and only row 2 of the three rows falls in that range.
            sheet.setSelectedRows(2, 10);
        });
        assertArrayEquals(new int[] {2}, sheet.getSelectedRows());
    }

    @Test
    void xyRangesSelectRowsInXAndAnyY() throws Exception {
        // Each ColumnSelectionRange pairs a column name with its data column index and a value
        // range. The bounds are included: row 3's Speed of 4 and row 1's Temp of 21 both count.
        ColumnSelectionRange x = new ColumnSelectionRange("Speed", 0);
        x.setSelectionMinValue(1.5);
        x.setSelectionMaxValue(4);
        ColumnSelectionRange temp = new ColumnSelectionRange("Temp", 1);
        temp.setSelectionMinValue(20);
        temp.setSelectionMaxValue(21);
        ColumnSelectionRange depth = new ColumnSelectionRange("Water Depth", 2);
        depth.setSelectionMinValue(350);
        depth.setSelectionMaxValue(500);
        // Row 2's Temp becomes NaN, and its depth of 300 is outside 350 to 500, so row 2 matches
        // no y range.
        onEdt(() -> source.setData(2, 1, Double.NaN));

        onEdt(() -> sheet.selectRowsFromXYPlot(x, new ColumnSelectionRange[] {temp, depth}));
        // Row 0 is outside x, row 2's values lie in no y range.
        assertArrayEquals(new int[] {1, 3}, sheet.getSelectedRows());
        // Every column stays selected for the chosen rows.
        assertArrayEquals(new int[] {0, 1, 2}, sheet.getSelectedColumns());
    }
}
