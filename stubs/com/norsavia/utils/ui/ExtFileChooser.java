// Stand-in for the maker's file chooser (com.norsavia.utils.ui.ExtFileChooser), which can't be had:
// a JFileChooser that lists the files with one extension.
package com.norsavia.utils.ui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExtFileChooser extends JFileChooser {

    public ExtFileChooser(String extension, String description) {
        setFileFilter(new FileNameExtensionFilter(description, extension));
    }
}
