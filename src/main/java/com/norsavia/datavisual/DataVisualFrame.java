/*
 * Shows a desktop window that loads one CSV file at a time into a spreadsheet view, lets the user
 * edit, save and copy parts of it, and opens chart windows over the loaded data. The constructor
 * checks the license through the shared memory-database connection pool and ends the process if
 * that check fails. The dataSource field decides what the user can do: openCsv sets it, close
 * clears it, and updateMenu sets each enable flag from it and from the spreadsheet's selection.
 * Menu items and toolbar buttons go through small handlers into the same open, save, close and
 * chart code, and the window size is kept in user preferences between runs.
 */
package com.norsavia.datavisual;

import com.norsavia.datavisual.datasource.CsvDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.surfaceplot.SurfacePlotFrame;
import com.norsavia.datavisual.timeseries.TimeSeriesFrame;
import com.norsavia.datavisual.xy.XYFrame;
import com.norsavia.memdb.client.GriffinMemDBConnectionPool;
import com.norsavia.memdb.client.LicenseInfo;
import com.norsavia.utils.ui.ExtFileChooser;
import com.norsavia.utils.ui.GFrame;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DataVisualFrame extends GFrame {
    /**
     * Preference keys for the window width and height. The constructor reads them at startup and
     * the resize listener writes them.
     */
    String DATA_VISUAL_FRAME_WIDTH_PREF = "DataVisualFrameWidth";
    String DATA_VISUAL_FRAME_HEIGHT_PREF = "DataVisualFrameHeight";

    /**
     * The loaded CSV data, or null when no file is open. updateMenu treats null as "nothing to act
     * on", and close treats null as the signal to dispose the window. Marked transient so it is
     * skipped if the frame is serialized.
     */
    transient CsvDataSource dataSource;
    /**
     * Static, so all frames share it. It is the per-user preference node for this package, so a
     * size saved in one run is read back in the next.
     */
    static Preferences preferences = Preferences.userNodeForPackage(DataVisualFrame.class);
    /**
     * Spreadsheet view of dataSource. It is null until the first successful open, and the edit,
     * view and chart handlers read their selection from it.
     */
    SpreadSheet spreadSheet;

    /**
     * Order matters: the controls are built and packed first, then the license is checked, then
     * listeners are added, and last the stored size is applied over the packed size.
     */
    public DataVisualFrame() {
        initComponents();
        try {
            // Any failure to get the pool, the connection or the license info lands in the catch
            // and exits with status 1. An expired license or a license type of 2 exits the same
            // way, before the window is shown.
            LicenseInfo license = GriffinMemDBConnectionPool.getInstance().getConnection().getLicenseInfo();
            if (license.isExpired()||license.getLicenseType()==2) {
                System.exit(1);
            }
        } catch (Exception ex) {
            System.exit(1);
        }

        // The default close operation is DO_NOTHING_ON_CLOSE, so this listener is all the window's
        // close button does. close() then decides whether to unload the file or dispose the
        // window.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                close();
            }
        });

        // Each resize stores the new width and height and flushes them at once. A failed flush is
        // swallowed so that resizing never raises an error.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Dimension winSize = getSize();
                preferences.putInt(DATA_VISUAL_FRAME_WIDTH_PREF, winSize.width);
                preferences.putInt(DATA_VISUAL_FRAME_HEIGHT_PREF, winSize.height);
                try{
                    preferences.flush();
                }catch(Exception e1){}
            }
        });

         // Falls back to 600 by 400 when nothing is stored yet. It is applied after
         // initComponents, so it replaces the size that pack() chose.
         int winWidth = preferences.getInt(DATA_VISUAL_FRAME_WIDTH_PREF, 600);
         int winHeight = preferences.getInt(DATA_VISUAL_FRAME_HEIGHT_PREF,400);
         setSize(winWidth, winHeight);
    }

    /**
     * Creates every control, wires each one to its handler, and lays out the toolbar at the top,
     * centerPanel in the middle (empty until a file is opened) and the status labels at the
     * bottom. Every control that needs loaded data starts disabled. Only Open and Close are usable
     * before a file is opened.
     */
    private void initComponents()
    {
        toolBar = new JToolBar();
        openButton = new JButton();
        saveButton = new JButton();
        saveAsButton = new JButton();
        jSeparator1 = new JToolBar.Separator();
        copyButton = new JButton();
        pasteButton = new JButton();
        jSeparator2 = new JToolBar.Separator();
        deleteButton = new JButton();
        jSeparator4 = new JToolBar.Separator();
        timeSeriesButton = new JButton();
        xyScatterButton = new JButton();
        centerPanel = new JPanel();
        statusPanel = new JPanel();
        westStatusLabel = new JLabel();
        centerStatusLabel = new JLabel();
        eastStatusLabel = new JLabel();
        topMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        openMenu = new JMenuItem();
        saveMenu = new JMenuItem();
        saveAsMenu = new JMenuItem();
        saveSelectionMenu = new JMenuItem();
        closeMenu = new JMenuItem();
        editMenu = new JMenu();
        copyMenu = new JMenuItem();
        pasteMenu = new JMenuItem();
        jSeparator3 = new JPopupMenu.Separator();
        deleteMenu = new JMenuItem();
        viewMenu = new JMenu();
        fitColumnHeadersMI = new JMenuItem();
        findColMI = new JMenuItem();
        chartMenu = new JMenu();
        timeSeriesMenu = new JMenuItem();
        xyScatterMenu = new JMenuItem();
        surfacePlotMenu = new JMenuItem();

        // Keeps Swing from hiding or disposing the window by itself; closing goes through the
        // window listener added in the constructor.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        toolBar.setRollover(true);

        // getResource returns null for a missing resource, and building an ImageIcon from a null
        // URL fails, so creating the frame depends on each icon path here being on the classpath.
        openButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/open24.png")));
        openButton.setToolTipText("Open CSV File");
        openButton.setFocusable(false);
        openButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        openButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openActionPerformed(evt);
            }
        });
        toolBar.add(openButton);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/save24.png")));
        saveButton.setToolTipText("Save");
        // Save, Save As, clipboard, delete and chart buttons all start disabled; updateMenu turns
        // them on once a file is loaded.
        saveButton.setEnabled(false);
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        toolBar.add(saveButton);

        saveAsButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/saveas24.png")));
        saveAsButton.setToolTipText("Save As");
        saveAsButton.setEnabled(false);
        saveAsButton.setFocusable(false);
        saveAsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveAsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        saveAsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveAsButtonActionPerformed(evt);
            }
        });
        toolBar.add(saveAsButton);

        toolBar.add(jSeparator1);

        copyButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/copy24.png")));
        copyButton.setToolTipText("Copy");
        copyButton.setEnabled(false);
        copyButton.setFocusable(false);
        copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
        copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        copyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });
        toolBar.add(copyButton);

        pasteButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/paste24.png")));
        pasteButton.setToolTipText("Paste");
        pasteButton.setEnabled(false);
        pasteButton.setFocusable(false);
        pasteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        pasteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        pasteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                pasteButtonActionPerformed(evt);
            }
        });
        toolBar.add(pasteButton);

        toolBar.add(jSeparator2);

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/delete24.png")));
        deleteButton.setToolTipText("Delete");
        deleteButton.setEnabled(false);
        deleteButton.setFocusable(false);
        deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
        deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        toolBar.add(deleteButton);

        toolBar.add(jSeparator4);

        timeSeriesButton.setIcon(new ImageIcon(getClass().getResource("/com/norsavia/datavisual/timeseries/timeseries24.png")));
        timeSeriesButton.setEnabled(false);
        timeSeriesButton.setFocusable(false);
        timeSeriesButton.setHorizontalTextPosition(SwingConstants.CENTER);
        timeSeriesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        timeSeriesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timeSeriesButtonActionPerformed(evt);
            }
        });
        toolBar.add(timeSeriesButton);

        xyScatterButton.setIcon(new ImageIcon(getClass().getResource("/com/norsavia/datavisual/xy/xychart24.png")));
        xyScatterButton.setEnabled(false);
        xyScatterButton.setFocusable(false);
        xyScatterButton.setHorizontalTextPosition(SwingConstants.CENTER);
        xyScatterButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        xyScatterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                xyScatterButtonActionPerformed(evt);
            }
        });
        toolBar.add(xyScatterButton);

        // The toolbar goes at the top. centerPanel takes the middle and later holds the
        // spreadsheet. The status panel sits at the bottom.
        getContentPane().add(toolBar, BorderLayout.PAGE_START);

        centerPanel.setLayout(new BorderLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);

        statusPanel.setLayout(new BorderLayout());
        statusPanel.add(westStatusLabel, BorderLayout.WEST);
        statusPanel.add(centerStatusLabel, BorderLayout.CENTER);
        statusPanel.add(eastStatusLabel, BorderLayout.EAST);
        getContentPane().add(statusPanel, BorderLayout.PAGE_END);

        // File, Edit and Chart texts come from the messages bundle for the default locale, and a
        // missing key throws while the frame is built. The View menu and its items use fixed
        // English text.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/norsavia/datavisual/messages"); // NOI18N
        fileMenu.setText(bundle.getString("file")); // NOI18N

        openMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/open16.png")));
        openMenu.setText(bundle.getString("open")); // NOI18N
        openMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openMenuActionPerformed(evt);
            }
        });
        fileMenu.add(openMenu);

        saveMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/save16.png")));
        saveMenu.setText(bundle.getString("save")); // NOI18N
        saveMenu.setEnabled(false);
        saveMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveMenuActionPerformed(evt);
            }
        });
        fileMenu.add(saveMenu);

        saveAsMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/saveas16.png")));
        saveAsMenu.setText(bundle.getString("saveas")); // NOI18N
        saveAsMenu.setEnabled(false);
        saveAsMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveAsMenuActionPerformed(evt);
            }
        });
        fileMenu.add(saveAsMenu);

        saveSelectionMenu.setText(bundle.getString("saveselectionas")); // NOI18N
        saveSelectionMenu.setEnabled(false);
        saveSelectionMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveSelectionMenuActionPerformed(evt);
            }
        });
        fileMenu.add(saveSelectionMenu);

        closeMenu.setText(bundle.getString("close")); // NOI18N
        closeMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeMenuActionPerformed(evt);
            }
        });
        fileMenu.add(closeMenu);

        topMenuBar.add(fileMenu);

        editMenu.setText(bundle.getString("edit")); // NOI18N
        // The whole Edit menu is disabled as well as each item, so its items cannot be reached
        // until updateMenu enables the menu.
        editMenu.setEnabled(false);

        copyMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/copy16.png")));
        copyMenu.setText(bundle.getString("copy")); // NOI18N
        copyMenu.setEnabled(false);
        copyMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                copyMenuActionPerformed(evt);
            }
        });
        editMenu.add(copyMenu);

        pasteMenu.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/paste16.png")));
        pasteMenu.setText(bundle.getString("paste")); // NOI18N
        pasteMenu.setEnabled(false);
        pasteMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                pasteMenuActionPerformed(evt);
            }
        });
        editMenu.add(pasteMenu);
        editMenu.add(jSeparator3);

        deleteMenu.setText(bundle.getString("delete")); // NOI18N
        deleteMenu.setEnabled(false);
        deleteMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteMenuActionPerformed(evt);
            }
        });
        editMenu.add(deleteMenu);

        topMenuBar.add(editMenu);

        viewMenu.setText("View");
        viewMenu.setEnabled(false);

        fitColumnHeadersMI.setText("Fit Column Headers");
        fitColumnHeadersMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                fitColumnHeadersMIActionPerformed(evt);
            }
        });
        viewMenu.add(fitColumnHeadersMI);

        // Ctrl+F triggers Find Column through this item's accelerator, so the shortcut runs the
        // same handler as the menu click.
        findColMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK));
        findColMI.setText("Find Column");
        findColMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                findColMIActionPerformed(evt);
            }
        });
        viewMenu.add(findColMI);

        topMenuBar.add(viewMenu);

        chartMenu.setText(bundle.getString("chart")); // NOI18N
        // No data is loaded yet, so charting is unavailable until a file is opened
        chartMenu.setEnabled(false);

        timeSeriesMenu.setIcon(new ImageIcon(getClass().getResource("/com/norsavia/datavisual/timeseries/timeseries16.png")));
        timeSeriesMenu.setText(bundle.getString("timeseries")); // NOI18N
        timeSeriesMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timeSeriesMenuActionPerformed(evt);
            }
        });
        chartMenu.add(timeSeriesMenu);

        xyScatterMenu.setIcon(new ImageIcon(getClass().getResource("/com/norsavia/datavisual/xy/xychart16.png")));
        xyScatterMenu.setText(bundle.getString("xyscatter")); // NOI18N
        xyScatterMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                xyScatterMenuActionPerformed(evt);
            }
        });

        chartMenu.add(xyScatterMenu);

        surfacePlotMenu.setText(bundle.getString("surfaceplot")); // NOI18N
        surfacePlotMenu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                surfacePlotMenuActionPerformed(evt);
            }
        });
        chartMenu.add(surfacePlotMenu);

        topMenuBar.add(chartMenu);

        setJMenuBar(topMenuBar);

        // Sizes the frame to its preferred layout; the constructor then overrides that size with
        // the stored one.
        pack();
    }

    /**
     * The toolbar and menu handlers only forward to shared methods, so both controls of a pair
     * always do the same thing.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        save();
    }

    private void openActionPerformed(ActionEvent evt) {
        openCsv();
    }

    private void openMenuActionPerformed(ActionEvent evt) {
        openCsv();
    }

    private void saveMenuActionPerformed(ActionEvent evt) {
        save();
    }

    private void saveAsMenuActionPerformed(ActionEvent evt) {
        saveAs();
    }

    private void closeMenuActionPerformed(ActionEvent evt) {
        close();
    }

    /**
     * Does nothing if no file has been opened yet, since spreadSheet is still null then.
     */
    private void copyMenuActionPerformed(ActionEvent evt)
    {
        if(spreadSheet != null) spreadSheet.copySelection();
    }

    private void pasteMenuActionPerformed(ActionEvent evt)
    {
        if(spreadSheet != null) spreadSheet.pasteSelection();
    }

    private void saveAsButtonActionPerformed(ActionEvent evt) {
        saveAs();
    }

    private void copyButtonActionPerformed(ActionEvent evt)
    {
        if(spreadSheet != null) spreadSheet.copySelection();
    }

    private void pasteButtonActionPerformed(ActionEvent evt)
    {
        if(spreadSheet != null) spreadSheet.pasteSelection();
    }

    /**
     * Reachable only while the delete controls are enabled, and updateMenu enables them only
     * inside its spreadSheet != null branch.
     */
    private void deleteMenuActionPerformed(ActionEvent evt) {
        spreadSheet.deleteSelection();
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        spreadSheet.deleteSelection();
    }

    /**
     * The chart gets the whole data source and the spreadsheet. Selected columns are passed on
     * only when every row is selected, meaning whole columns were picked, and at least one column
     * is selected. Example: with 200 rows, selecting rows 0 to 199 in columns 1 and 3 passes {1,
     * 3}; selecting 150 rows passes nothing, and the frame keeps its own column choice.
     */
    private void timeSeriesMenuActionPerformed(ActionEvent evt) {
        TimeSeriesFrame frame = new TimeSeriesFrame(dataSource, spreadSheet);
        if(spreadSheet.getSelectedRows().length==dataSource.getNumRows()&&spreadSheet.getSelectedColumns().length>0)
        {
            frame.setColumnsToDisplay(spreadSheet.getSelectedColumns());
        }
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /**
     * Toolbar path into the same time series code as the Chart menu.
     */
    private void timeSeriesButtonActionPerformed(ActionEvent evt) {
        timeSeriesMenuActionPerformed(evt);
    }

    /**
     * getSelectedSubset's result is cast to CsvDataSource. A failed cast or any save error is
     * caught and its message shown in an error dialog. The subset is given the chosen absolute
     * path and written only if the user approves the save chooser.
     */
    private void saveSelectionMenuActionPerformed(ActionEvent evt) {
        try {
            CsvDataSource subset = (CsvDataSource) spreadSheet.getSelectedSubset();
            ExtFileChooser fileChooser = new ExtFileChooser("csv", "CSV");
            if (fileChooser.showSaveDialog(this) == ExtFileChooser.APPROVE_OPTION) {
                subset.setFilePath(fileChooser.getSelectedFile().getAbsolutePath());
                subset.save();

            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Follows the time series rule but needs at least two whole columns. Example: three columns
     * selected over all rows are passed to the XY frame; a single whole column is not, and the
     * frame keeps its own choice.
     */
    private void xyScatterPlotActionPerformed(ActionEvent evt) {
        XYFrame frame = new XYFrame(dataSource, spreadSheet);
        if(spreadSheet.getSelectedRows().length==dataSource.getNumRows()&&spreadSheet.getSelectedColumns().length>1)
        {
            frame.setColumnsToDisplay(spreadSheet.getSelectedColumns());
        }
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /**
     * The toolbar button and the menu item below both use xyScatterPlotActionPerformed, so the XY
     * selection rule lives in one place.
     */
    private void xyScatterButtonActionPerformed(ActionEvent evt) {
        xyScatterPlotActionPerformed(evt);
    }

    private void xyScatterMenuActionPerformed(ActionEvent evt) {
        xyScatterPlotActionPerformed(evt);
    }

    private void surfacePlotMenuActionPerformed(ActionEvent evt) {
        SurfacePlotFrame frame = new SurfacePlotFrame(dataSource, spreadSheet);
        // Same rule as the time series chart, except at least three columns must be selected.
        if(spreadSheet.getSelectedRows().length==dataSource.getNumRows()&&spreadSheet.getSelectedColumns().length>2)
        {
            frame.setColumnsToDisplay(spreadSheet.getSelectedColumns());
        }
        frame.setLocationRelativeTo(this);
        frame.setVisible(true);
    }

    /**
     * Reachable only from the View menu, which updateMenu enables only while a file is loaded.
     */
    private void fitColumnHeadersMIActionPerformed(ActionEvent evt) {
        spreadSheet.fitColumnHeaders();
    }

    /**
     * Opens a find dialog owned by this frame that works on the current spreadsheet, placed
     * relative to this window.
     */
    private void findColMIActionPerformed(ActionEvent evt) {
        FindDialog findDialog = new FindDialog(this, spreadSheet);
        findDialog.setLocationRelativeTo(this);
        findDialog.setVisible(true);
    }

    /**
     * Runs after open, after close and on each spreadsheet selection change. File-level controls
     * follow dataSource alone, while the clipboard, delete and Save Selection controls also ask
     * the spreadsheet. Example: with a file loaded and a selection that can be copied but not
     * pasted, Copy and Save Selection are on and Paste is off.
     */
    void updateMenu() {
        boolean enable = dataSource != null;
        saveMenu.setEnabled(enable);
        saveAsMenu.setEnabled(enable);
        editMenu.setEnabled(enable);
        viewMenu.setEnabled(enable);
        saveButton.setEnabled(enable);
        saveAsButton.setEnabled(enable);
        timeSeriesMenu.setEnabled(enable);
        timeSeriesButton.setEnabled(enable);
        xyScatterButton.setEnabled(enable);
        xyScatterMenu.setEnabled(enable);
        surfacePlotMenu.setEnabled(enable);
        chartMenu.setEnabled(enable);

        // Before the first file is opened there is no spreadsheet, so the clipboard controls keep
        // their initial disabled state. Once the file is closed they are off, whatever the
        // closed spreadsheet still has selected.
        if (spreadSheet != null) {
            copyMenu.setEnabled(enable && spreadSheet.canCopy());
            copyButton.setEnabled(enable && spreadSheet.canCopy());
            pasteMenu.setEnabled(enable && spreadSheet.canPaste());
            pasteButton.setEnabled(enable && spreadSheet.canPaste());
            deleteMenu.setEnabled(enable && spreadSheet.canDelete());
            deleteButton.setEnabled(enable && spreadSheet.canDelete());
            saveSelectionMenu.setEnabled(enable && spreadSheet.canCopy());
        }
    }

    /**
     * Unloads the current file, then lets the user pick and load a new CSV file. If the user
     * cancels the chooser after the current file was closed, the frame is left with no data.
     * Cancelling the unsaved-changes prompt keeps the current file and opens nothing.
     */
    void openCsv() {
        // close() is called only while a file is loaded, because with none loaded it would dispose
        // the whole window. A dataSource that is still non-null afterwards means the user
        // cancelled the save prompt, so nothing new is opened.
        if (dataSource != null) {
            close();
            if (dataSource != null) {
                return;
            }
        }
        ExtFileChooser fileOpener = new ExtFileChooser("csv", "CSV");
        if (fileOpener.showOpenDialog(this) == ExtFileChooser.APPROVE_OPTION) {
            try {
                // Shows a wait cursor while the file loads; the finally block restores the default
                // cursor whether the load succeeds or throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // The file is opened into a local first, so dataSource is assigned only after
                // open() returns normally. An exception from open() leaves dataSource null.
                CsvDataSource tmpSrc = new CsvDataSource();
                tmpSrc.setFilePath(fileOpener.getSelectedFile().getAbsolutePath());
                tmpSrc.open();
                dataSource = tmpSrc;
                // Each opened file gets a new spreadsheet. The selection listener calls updateMenu
                // on each selection change, so the clipboard and delete controls follow the
                // selection.
                spreadSheet = new SpreadSheet();
                spreadSheet.loadDataSet(dataSource);
                centerPanel.add(spreadSheet, BorderLayout.CENTER);
                spreadSheet.addSelectionListener(new ListSelectionListener() {
                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        updateMenu();
                    }
                });
                // The spreadsheet was added to a container that may already be showing, so the
                // layout must be validated and repainted before it appears.
                getContentPane().validate();
                getContentPane().repaint();
                setTitle(dataSource.getName());
            } catch (Exception ex) {
                ex.printStackTrace(System.err);
                // The stack trace goes to standard error; the user sees the localized error text
                // plus the exception message on a second line.
                JOptionPane.showMessageDialog(this, LocaleData.getMessage("erroropeningfile") +'\n'+ ex.getMessage());
            } finally {
                setCursor(Cursor.getDefaultCursor());
            }
        }
        // Runs after success, failure or a cancelled chooser, so the enabled controls always match
        // whether dataSource is set.
        updateMenu();
    }

    /**
     * Errors are printed to standard error and shown in a localized error dialog; nothing is
     * rethrown to the caller.
     */
    void save() {
        try {
            dataSource.save();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            JOptionPane.showMessageDialog(this, LocaleData.getMessage("errorsavingdata") +'\n'+ ex.getMessage(), LocaleData.getMessage("error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A cancelled chooser changes nothing. On approval, the data source's path is replaced by the
     * chosen absolute path before save() runs, so the write and its error handling are those of
     * plain Save.
     */
    void saveAs() {
        ExtFileChooser saveChooser = new ExtFileChooser("csv", "CSV");
        if (saveChooser.showSaveDialog(this) == ExtFileChooser.APPROVE_OPTION) {
            dataSource.setFilePath(saveChooser.getSelectedFile().getAbsolutePath());
            save();
        }
    }

    /**
     * With no file loaded, disposes the window. Otherwise offers to save changed data, then
     * releases the file and the spreadsheet view while the window stays open. Cancel, or closing
     * the prompt, keeps the file loaded.
     */
    void close() {
        // Example: a file is loaded and changed, and the user clicks the window's close button and
        // answers No. The spreadsheet is removed, the file is closed, dataSource becomes null and
        // the controls are disabled, but the window stays open. A second click on close then
        // disposes it.
        if (dataSource == null) {
            dispose();

        } else {
            if (dataSource.isDataChanged()) {
                int answer = JOptionPane.showConfirmDialog(this, LocaleData.getMessage("datanotsaved") +'\n'+ LocaleData.getMessage("doyouwanttosave"), LocaleData.getMessage("saveq"),
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // Only a YES answer saves before the data is released; only NO releases it unsaved.
                if (answer == JOptionPane.YES_OPTION) {
                    save();
                } else if (answer != JOptionPane.NO_OPTION) {
                    return;
                }
            }
            // The view is removed and the data source closed before the field is nulled.
            // updateMenu runs only after that, so every data-dependent control turns off.
            centerPanel.removeAll();
            dataSource.close();
            dataSource = null;

            updateMenu();
            getContentPane().validate();
            getContentPane().repaint();
        }
    }

    /**
     * Builds and shows the frame on the event dispatch thread through invokeLater, where Swing
     * expects components to be created.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(() -> new DataVisualFrame().setVisible(true));
    }

    // Variables declaration - do not modify
    private JPanel centerPanel;
    private JLabel centerStatusLabel;
    private JMenu chartMenu;
    private JMenuItem closeMenu;
    private JButton copyButton;
    private JMenuItem copyMenu;
    private JButton deleteButton;
    private JMenuItem deleteMenu;
    private JLabel eastStatusLabel;
    private JMenu editMenu;
    private JMenu fileMenu;
    private JMenuItem findColMI;
    private JMenuItem fitColumnHeadersMI;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JPopupMenu.Separator jSeparator3;
    private JToolBar.Separator jSeparator4;
    private JButton openButton;
    private JMenuItem openMenu;
    private JButton pasteButton;
    private JMenuItem pasteMenu;
    private JButton saveAsButton;
    private JMenuItem saveAsMenu;
    private JButton saveButton;
    private JMenuItem saveMenu;
    private JMenuItem saveSelectionMenu;
    private JPanel statusPanel;
    private JButton timeSeriesButton;
    private JMenuItem timeSeriesMenu;
    private JToolBar toolBar;
    private JMenuBar topMenuBar;
    private JMenu viewMenu;
    private JLabel westStatusLabel;
    private JButton xyScatterButton;
    private JMenuItem xyScatterMenu;
    /**
     * The surface plot has no toolbar button; it is reachable only from the Chart menu.
     */
    private JMenuItem surfacePlotMenu;
    // End of variables declaration
}
