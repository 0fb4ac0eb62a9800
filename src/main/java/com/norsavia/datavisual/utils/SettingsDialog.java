package com.norsavia.datavisual.utils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base of the charts' settings dialogs: modal, with OK and Cancel below the content. The return
 * status is RET_OK after OK, RET_CANCEL after Cancel or closing the dialog.
 */
public class SettingsDialog extends JDialog {

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
    private int returnStatus = RET_CANCEL;

    public SettingsDialog(Frame parent, String title) {
        super(parent, title, true);
        initComponents();
    }

    private void initComponents() {
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, BorderLayout.PAGE_END);
        getRootPane().setDefaultButton(okButton);
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Runs when OK is pressed. A dialog whose settings are not valid says so and returns false,
     * which keeps it open.
     */
    protected boolean validateSettings() {
        return true;
    }

    /**
     * Selects the column of the variable, or the default column when there is no variable.
     */
    protected static void presetColumn(JComboBox<String> comboBox, PlotVariable variable, int defaultColumn) {
        int column = (variable != null) ? variable.getColumnIndex() : defaultColumn;
        if (column < comboBox.getItemCount()) {
            comboBox.setSelectedIndex(column);
        }
    }

    /**
     * The selected column as a variable on the first axis, or null when none is selected.
     */
    protected static PlotVariable selectedColumn(JComboBox<String> comboBox) {
        int column = comboBox.getSelectedIndex();
        return (column < 0) ? null : new PlotVariable(comboBox.getItemAt(column), column, 0);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        if (validateSettings()) {
            doClose(RET_OK);
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    // Variables declaration
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton cancelButton;
    // End of variables declaration
}
