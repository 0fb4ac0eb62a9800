// Stand-in for the maker's base window (com.norsavia.utils.ui.GFrame), which can't be had: a plain JFrame.
package com.norsavia.utils.ui;

import javax.swing.JFrame;

public class GFrame extends JFrame {
}
