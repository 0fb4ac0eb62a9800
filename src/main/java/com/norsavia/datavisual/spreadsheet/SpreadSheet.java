package com.norsavia.datavisual.spreadsheet;

import com.norsavia.datavisual.datasource.DataChangeEvent;
import com.norsavia.datavisual.datasource.DataChangeListener;
import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.utils.text.TextUtils;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.StringJoiner;
import java.util.function.IntPredicate;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows a data source in a scrolling table: a first column with each row's name, then one column
 * a data column. Data column c is table column c + 1; every index this class takes or gives is a
 * data index.
 */
public class SpreadSheet extends JPanel {

    // Room beside a text for the cell's border and grid line, in pixels.
    static final int CELL_PADDING = 8;

    IDataSource dataSource;
    DataTableModel tableModel = new DataTableModel();

    public SpreadSheet() {
        initComponents();
    }

    private void initComponents() {
        scrollPane = new JScrollPane();
        table = new JTable() {
            @Override
            public void changeSelection(int row, int column, boolean toggle, boolean extend) {
                super.changeSelection(row, column, toggle, extend);
                // A click in the row-name column selects whole rows.
                if (column == 0) {
                    setColumnSelectionInterval(0, getColumnCount() - 1);
                }
            }
        };

        setLayout(new BorderLayout());

        table.setModel(tableModel);
        table.setCellSelectionEnabled(true);
        // Columns keep their width and the table scrolls sideways.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Column positions must stay as the model has them.
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                tableHeaderMousePressed(evt);
            }
        });
        scrollPane.setViewportView(table);

        add(scrollPane, BorderLayout.CENTER);
    }

    public void loadDataSet(IDataSource dataSource) {
        this.dataSource = dataSource;
        // Changed values are repainted; deleted rows or columns rebuild the table.
        dataSource.addDataListener(new DataChangeListener() {
            @Override
            public void dataChanged(DataChangeEvent evt) {
                if (evt.getEventType() == DataChangeEvent.DataChangeEventType.DataChanged) {
                    table.repaint();
                } else {
                    rebuildTable();
                }
            }
        });
        rebuildTable();
    }

    // Builds the columns anew from the data, the row-name column wide enough for every name.
    private void rebuildTable() {
        tableModel.fireTableStructureChanged();
        String longestName = "";
        for (int row = 0; row < dataSource.getNumRows(); row++) {
            String name = dataSource.getRowName(row);
            if (name.length() > longestName.length()) {
                longestName = name;
            }
        }
        int width = table.getFontMetrics(table.getFont()).stringWidth(longestName) + CELL_PADDING;
        table.getColumnModel().getColumn(0).setPreferredWidth(width);
    }

    /**
     * The listener hears every change of the row or the column selection.
     */
    public void addSelectionListener(ListSelectionListener listener) {
        table.getSelectionModel().addListSelectionListener(listener);
        table.getColumnModel().getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * The selected rows, ascending.
     */
    public int[] getSelectedRows() {
        return table.getSelectedRows();
    }

    /**
     * The selected data columns, ascending; the row-name column never counts.
     */
    public int[] getSelectedColumns() {
        return Arrays.stream(table.getSelectedColumns()).filter(col -> col > 0).map(col -> col - 1).toArray();
    }

    public boolean canCopy() {
        return getSelectedRows().length > 0 && getSelectedColumns().length > 0;
    }

    /**
     * Copies the selected cells to the system clipboard, a line a row, fields split by tabs.
     */
    public void copySelection() {
        StringBuilder text = new StringBuilder();
        int[] cols = getSelectedColumns();
        for (int row : getSelectedRows()) {
            StringJoiner line = new StringJoiner("\t");
            for (int col : cols) {
                line.add(TextUtils.FormatDouble(dataSource.getData(row, col)));
            }
            text.append(line).append('\n');
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
    }

    /**
     * Pasting starts at the top-left selected cell, so it needs a selected cell as copying does.
     */
    public boolean canPaste() {
        return canCopy();
    }

    /**
     * Writes the numbers on the clipboard, lines of tab- or comma-separated fields, into the data
     * from the top-left selected cell on, as far as the table reaches. A field that is not a
     * number leaves its cell as it was.
     */
    public void pasteSelection() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        String text;
        try {
            text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException | IOException ex) {
            // There is no text on the clipboard.
            return;
        }
        if (rows.length == 0 || cols.length == 0) {
            return;
        }

        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length && rows[0] + i < dataSource.getNumRows(); i++) {
            String[] fields = lines[i].split("[\t,]");
            for (int j = 0; j < fields.length && cols[0] + j < dataSource.getNumColumns(); j++) {
                try {
                    dataSource.setData(rows[0] + i, cols[0] + j, Double.parseDouble(fields[j]));
                } catch (NumberFormatException ex) {
                }
            }
        }
    }

    // Whole columns: at least one column selected over every row.
    private boolean wholeColumnsSelected() {
        return getSelectedColumns().length > 0 && getSelectedRows().length == dataSource.getNumRows();
    }

    // Whole rows: at least one row selected over every data column.
    private boolean wholeRowsSelected() {
        return getSelectedRows().length > 0 && getSelectedColumns().length == dataSource.getNumColumns();
    }

    /**
     * Only whole columns or whole rows can be deleted.
     */
    public boolean canDelete() {
        return wholeColumnsSelected() || wholeRowsSelected();
    }

    /**
     * Deletes the selected whole columns, or else the selected whole rows, from the data.
     */
    public void deleteSelection() {
        if (wholeColumnsSelected()) {
            dataSource.deleteColumns(getSelectedColumns());
        } else if (wholeRowsSelected()) {
            dataSource.deleteRows(getSelectedRows());
        }
    }

    /**
     * The selected rows and columns as a data source of their own.
     */
    public IDataSource getSelectedSubset() {
        return dataSource.getSubSet(getSelectedRows(), getSelectedColumns());
    }

    /**
     * Widens every column that is too narrow to show its whole name.
     */
    public void fitColumnHeaders() {
        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        for (int col = 0; col < table.getColumnCount(); col++) {
            TableColumn column = table.getColumnModel().getColumn(col);
            int width = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col)
                    .getPreferredSize().width + CELL_PADDING;
            if (width > column.getWidth()) {
                column.setPreferredWidth(width);
            }
        }
    }

    /**
     * Selects, as a whole column, and scrolls to the first column at or after start whose name
     * contains the text, case ignored. Gives its index, or -1 when there is none.
     */
    public int findColumn(String text, int start) {
        String lowerText = text.toLowerCase();
        for (int col = Math.max(start, 0); col < dataSource.getNumColumns(); col++) {
            if (dataSource.getColumnName(col).toLowerCase().contains(lowerText)) {
                table.setColumnSelectionInterval(col + 1, col + 1);
                selectAllRows();
                // Scrolls sideways only; the rows in view stay.
                Rectangle cell = table.getCellRect(0, col + 1, true);
                Rectangle visible = table.getVisibleRect();
                table.scrollRectToVisible(new Rectangle(cell.x, visible.y, cell.width, visible.height));
                return col;
            }
        }
        return -1;
    }

    /**
     * Selects, as whole rows, the rows whose place on the time series chart lies in [start, end]:
     * the row time for time-series data, else the row index.
     */
    public void setSelectedRows(long start, long end) {
        selectWholeRows(row -> {
            long x = dataSource.isTimeSeriesData() ? dataSource.getRowTime(row) : row;
            return x >= start && x <= end;
        });
    }

    /**
     * Selects, as whole rows, the rows whose x value lies in the x range and whose value of at
     * least one y column lies in that column's range.
     */
    public void selectRowsFromXYPlot(ColumnSelectionRange xRange, ColumnSelectionRange[] yRanges) {
        selectWholeRows(row -> inRange(xRange, row) && Arrays.stream(yRanges).anyMatch(yRange -> inRange(yRange, row)));
    }

    // A NaN value lies in no range.
    private boolean inRange(ColumnSelectionRange range, int row) {
        double value = dataSource.getData(row, range.getColumnIndex());
        return value >= range.getSelectionMinValue() && value <= range.getSelectionMaxValue();
    }

    private void selectWholeRows(IntPredicate isSelected) {
        ListSelectionModel rowSelection = table.getSelectionModel();
        rowSelection.setValueIsAdjusting(true);
        table.clearSelection();
        // Adds each run of selected rows at once.
        int runStart = -1;
        for (int row = 0; row <= table.getRowCount(); row++) {
            boolean selected = row < table.getRowCount() && isSelected.test(row);
            if (selected && runStart < 0) {
                runStart = row;
            } else if (!selected && runStart >= 0) {
                table.addRowSelectionInterval(runStart, row - 1);
                runStart = -1;
            }
        }
        table.setColumnSelectionInterval(0, table.getColumnCount() - 1);
        rowSelection.setValueIsAdjusting(false);
    }

    private void selectAllRows() {
        if (table.getRowCount() > 0) {
            table.setRowSelectionInterval(0, table.getRowCount() - 1);
        }
    }

    // A click on a data column's header selects that whole column; Ctrl and Shift add to it.
    private void tableHeaderMousePressed(MouseEvent evt) {
        int column = table.columnAtPoint(evt.getPoint());
        if (column < 1) {
            return;
        }
        int anchor = table.getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        if (evt.isShiftDown() && anchor > 0) {
            table.addColumnSelectionInterval(anchor, column);
        } else if (evt.isControlDown()) {
            table.addColumnSelectionInterval(column, column);
        } else {
            table.setColumnSelectionInterval(column, column);
        }
        selectAllRows();
    }

    /**
     * Column 0 holds the row names; the other columns show the data, a bad value blank.
     */
    class DataTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return (dataSource == null) ? 0 : dataSource.getNumRows();
        }

        @Override
        public int getColumnCount() {
            return (dataSource == null) ? 0 : dataSource.getNumColumns() + 1;
        }

        @Override
        public String getColumnName(int column) {
            return (column == 0) ? "" : dataSource.getColumnName(column - 1);
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return dataSource.getRowName(row);
            }
            return TextUtils.FormatDouble(dataSource.getData(row, column - 1));
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column > 0;
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            try {
                dataSource.setData(row, column - 1, Double.parseDouble(value.toString()));
            } catch (NumberFormatException ex) {
                // Text that is not a number leaves the value as it was.
            }
        }
    }

    // Variables declaration
    private JScrollPane scrollPane;
    private JTable table;
    // End of variables declaration
}
