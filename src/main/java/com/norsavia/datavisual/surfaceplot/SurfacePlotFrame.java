/*
 * Shows a surface plot window for three columns of a data source. Columns can be chosen by
 * setColumnsToDisplay or the settings dialog, and a change in the source re-applies the current
 * choice. Each of these paths ends in setPlotVariables, which replaces the canvas with one built
 * from a fresh point array. The window size is saved on every resize in user preferences and
 * restored when the next frame is built, and dispose detaches the frame from the data source.
 */
package com.norsavia.datavisual.surfaceplot;

import com.norsavia.datavisual.DataVisualFrame;
import com.norsavia.datavisual.datasource.DataChangeEvent;
import com.norsavia.datavisual.datasource.DataChangeListener;
import com.norsavia.datavisual.datasource.IDataSource;
import com.norsavia.datavisual.spreadsheet.SpreadSheet;
import com.norsavia.datavisual.utils.PlotVariable;
import com.norsavia.utils.ui.surfaceplot.SurfaceCanvas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class SurfacePlotFrame extends JFrame {

  /**
   * Preference keys for the saved window size, written by the resize listener and read at the end
   * of the constructor.
   */
  String FRAME_WIDTH_PREF = "SurfacePlotFrameWidth";
  String FRAME_HEIGHT_PREF = "SurfacePlotFrameHeight";
  /**
   * Static and tied to DataVisualFrame's package node, so every surface plot frame reads and
   * writes the same saved size.
   */
  static Preferences preferences = Preferences.userNodeForPackage(DataVisualFrame.class);
  IDataSource dataSource;
  SpreadSheet spreadSheet;
  SurfaceCanvas surfaceCanvas;
  /**
   * Passed unchanged to each SurfaceCanvas that setPlotVariables builds.
   */
  int dotSize = 6;
  private PlotVariable currentXVariable;
  private PlotVariable currentYVariable;
  private PlotVariable currentZVariable;
  private JPanel centerPanel;
  private JToolBar jToolBar1;
  private JButton settingsButton;

  public SurfacePlotFrame(IDataSource dataSource, SpreadSheet spreadSheet) {
    this.dataSource = dataSource;
    this.spreadSheet = spreadSheet;

    setTitle("Surface Plot - " + dataSource.getName());
    // The listener is also kept in a field so that dispose can remove this same instance from the
    // source.
    this.dataSource.addDataListener(dataListener = new DataChangeListener() {
      @Override
      public void dataChanged(DataChangeEvent evt) {
        // Re-applying the current variables rebuilds the plot so it follows the changed data; they
        // are still null if none were chosen yet, and the plot stays empty.
        setPlotVariables(currentXVariable, currentYVariable, currentZVariable);
      }
    });

    initComponents();

    addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        // Every resize stores the new size, and a failing flush is swallowed so resizing never
        // raises an error; the stored size takes effect the next time a frame is constructed.
        Dimension winSize = getSize();

        preferences.putInt(FRAME_WIDTH_PREF, winSize.width);
        preferences.putInt(FRAME_HEIGHT_PREF, winSize.height);

        try {
          preferences.flush();
        } catch (Exception ex) {
        }
      }
    });

    // With no saved size the window opens at 600 by 400; setSize here overrides the size chosen by
    // pack in initComponents.
    int winWidth = preferences.getInt(this.FRAME_WIDTH_PREF, 600);
    int winHeight = preferences.getInt(this.FRAME_HEIGHT_PREF, 400);
    setSize(winWidth, winHeight);
  }

  // A closed window stops following the data source, which outlives it.
  DataChangeListener dataListener;

  @Override
  public void dispose() {
    // The listener is removed before the window is released, so changes in the source no longer
    // rebuild this frame's plot.
    dataSource.removeDataListener(dataListener);
    super.dispose();
  }

  /**
   * colIndices needs at least three entries: entry 0 becomes x, entry 1 y and entry 2 z, and any
   * further entries are ignored; for example {2, 0, 5} plots column 2 across, column 0 along and
   * column 5 as height.
   */
  public void setColumnsToDisplay(int[] colIndices) {
     PlotVariable xVariable;
     PlotVariable yVariable;
     PlotVariable zVariable;

    xVariable = new PlotVariable(dataSource.getColumnName(colIndices[0]), colIndices[0], 0);
    yVariable = new PlotVariable(dataSource.getColumnName(colIndices[1]), colIndices[1], 0);
    zVariable = new PlotVariable(dataSource.getColumnName(colIndices[2]), colIndices[2], 0);
    setPlotVariables(xVariable, yVariable, zVariable);
  }

  /**
   * Stores the variables to plot and shows them in the plot panel once x, y and z are all chosen.
   */
  public void setPlotVariables(PlotVariable xVariable, PlotVariable yVariable, PlotVariable zVariable) {
    this.currentXVariable = xVariable;
    this.currentYVariable = yVariable;
    this.currentZVariable = zVariable;

    // The old canvas is always removed first, so if any variable is null the panel is left empty
    // rather than showing a stale plot.
    centerPanel.removeAll();
    if (xVariable != null && yVariable != null && zVariable != null) {
      // A new data set and point array are built on each call, so the canvas shows the source as
      // it is now.
      surfaceCanvas = new SurfaceCanvas(new SurfacePlotDataSet(dataSource, xVariable, yVariable, zVariable).getPoints(), dotSize);
      centerPanel.add(surfaceCanvas, BorderLayout.CENTER);
    }

    // validate lays the panel out again after its children changed, and repaint clears what the
    // removed canvas drew.
    centerPanel.validate();
    centerPanel.repaint();
  }


  private void initComponents() {//GEN-BEGIN:initComponents
    centerPanel = new JPanel();
    jToolBar1 = new JToolBar();
    settingsButton = new JButton();

    // Closing the window disposes it, which runs the overridden dispose and removes the data
    // listener.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    setIconImages(null);
    centerPanel.setLayout(new java.awt.BorderLayout());

    getContentPane().add(centerPanel, java.awt.BorderLayout.CENTER);

    jToolBar1.setFloatable(false);
    jToolBar1.setRollover(true);
    settingsButton.setIcon(new ImageIcon(getClass().getResource("/themes/default/icons/preferences24.png")));
    settingsButton.setFocusable(false);
    settingsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    settingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    settingsButton.addActionListener(new java.awt.event.ActionListener() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        settingsButtonActionPerformed(evt);
      }
    });

    jToolBar1.add(settingsButton);

    getContentPane().add(jToolBar1, java.awt.BorderLayout.PAGE_START);

    // pack sizes the frame to its components; the constructor then replaces that size with the
    // saved one.
    pack();
  }//GEN-END:initComponents

  private void settingsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_settingsButtonActionPerformed
    // The dialog starts from the current variables, which may still be null if nothing has been
    // plotted yet.
    SurfacePlotSettingsDialog dialog = new SurfacePlotSettingsDialog(this, dataSource.getColumnNames(),
      currentXVariable, currentYVariable, currentZVariable);
    dialog.setLocationRelativeTo(this);
    dialog.setVisible(true);
    if (dialog.getReturnStatus() == SurfacePlotSettingsDialog.RET_CANCEL) {
      return;
    }

    // Only a confirmed dialog replaces the variables, which also redraws the plot.
    setPlotVariables(dialog.getXVariable(), dialog.getYVariable(), dialog.getZVariable());
  }//GEN-LAST:event_settingsButtonActionPerformed

  public void showFrame() {
    this.setVisible(true);
  }
}
