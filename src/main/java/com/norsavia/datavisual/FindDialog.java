package com.norsavia.datavisual;

import com.norsavia.datavisual.spreadsheet.SpreadSheet;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

// dialog to allow search in the column-names of a SpreadSheet
public class FindDialog extends JDialog {

    /**
     * Starts at -1 so the first search begins at column 0. A failed search stores -1 again, so the
     * next Find starts over from the first column, and so does a changed text.
     */
    int startFindIndex = -1;
    String lastFindStr;
    SpreadSheet spreadSheet;

    public FindDialog(Frame parent, SpreadSheet sheet) {

        // Not modal (false), so the spreadsheet stays usable while the dialog is open.
        super(parent, false);
        spreadSheet = sheet;
        initComponents();

        // Pressing Enter in the text field runs Find.
        getRootPane().setDefaultButton(findB);
    }
    // builds the dialog's components and layout
    private void initComponents() {

        jLabel1 = new JLabel();
        findTF = new JTextField();
        closeB = new JButton();
        findB = new JButton();

        // Closing the window disposes the dialog, the same as the Close button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Find Column");

        jLabel1.setText("Find :");

        closeB.setText("Close");
        closeB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeBActionPerformed(evt);
            }
        });

        findB.setText("Find");
        findB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                findBActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The elastic gap of at least 177 pixels pushes Find and Close against the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                            .addContainerGap()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                    .addGroup(layout.createSequentialGroup()
                                                            .addComponent(jLabel1)
                                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                            .addComponent(findTF))
                                                              .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                                                                              .addGap(0, 177, Short.MAX_VALUE)
                                                                                                              .addComponent(findB)
                                                                                                              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                                                              .addComponent(closeB)))
                                            .addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                            .addContainerGap()
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                            .addComponent(jLabel1)
                                                            .addComponent(findTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                            .addComponent(closeB)
                                                            .addComponent(findB))
                                            .addContainerGap()));

        // Sizes the dialog to the preferred sizes of the layout.
        pack();
    }
    // called when "find" button pressed by user
    private void findBActionPerformed(ActionEvent evt) {
        String findStr = findTF.getText().trim();
        // Blank or whitespace-only input does nothing and leaves the search position unchanged.
        if (findStr.isEmpty()) {
            return;
        }

        if (!findStr.equalsIgnoreCase(lastFindStr)) {
            startFindIndex = -1;
            lastFindStr = findStr;
        }
        // find the next matching column, starting after the previous find
        startFindIndex = spreadSheet.findColumn(findStr, startFindIndex + 1);
        // findColumn has just stored -1 in startFindIndex, so repeating Find after this message
        // searches again from column 0.
        if (startFindIndex == -1) {         // if none found, pop up error-message
            JOptionPane.showMessageDialog(this, 
                                            "Cannot find " + findStr,
                                            "Error",
                                            JOptionPane.ERROR_MESSAGE);
        }
    }
    // called when "close" button pressed by user
    private void closeBActionPerformed(ActionEvent evt) {
        // Hides the dialog and then releases its window resources; the dialog is not reused
        // afterwards.
        setVisible(false);
        dispose();
    }
    // text field for the user to enter the search-string
    private JTextField findTF;
    // button pressed by user to perform the next find
    private JButton findB;
    // label for the user to enter the search-string
    private JLabel jLabel1;
    // button pressed by user to close the dialog
    private JButton closeB;
}
