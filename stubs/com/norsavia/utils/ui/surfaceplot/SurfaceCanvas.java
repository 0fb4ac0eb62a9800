// Stand-in for the maker's surface renderer (com.norsavia.utils.ui.surfaceplot.SurfaceCanvas),
// which can't be had: it draws each point as a dot in one fixed oblique projection, with no
// rotation and no lighting.
package com.norsavia.utils.ui.surfaceplot;

import com.norsavia.utils.DoubleMath;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

public class SurfaceCanvas extends JPanel {

    // How far the y axis runs up and to the right, as a share of the x and z axes' length.
    private static final double DEPTH = 0.4;
    private static final int MARGIN = 20;

    private final ArrayList<double[]> points = new ArrayList<>();
    private final double[] mins = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
    private final double[] maxs = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
    private final int dotSize;

    /**
     * Takes the points as rows of {x, y, z}; a row with a bad value is left out. Each axis is
     * scaled to the minimum and maximum of its values.
     */
    public SurfaceCanvas(double[][] xyzPoints, int dotSize) {
        this.dotSize = dotSize;
        for (double[] point : xyzPoints) {
            if (DoubleMath.IsBad(point[0]) || DoubleMath.IsBad(point[1]) || DoubleMath.IsBad(point[2])) {
                continue;
            }
            points.add(point);
            for (int axis = 0; axis < 3; axis++) {
                mins[axis] = Math.min(mins[axis], point[axis]);
                maxs[axis] = Math.max(maxs[axis], point[axis]);
            }
        }
        setBackground(Color.WHITE);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(Color.GRAY);
        int[] origin = project(0, 0, 0);
        String[] names = {"x", "y", "z"};
        for (int axis = 0; axis < 3; axis++) {
            int[] end = project(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            g.drawLine(origin[0], origin[1], end[0], end[1]);
            g.drawString(names[axis], end[0] + 3, end[1] - 3);
        }
        g.setColor(Color.BLUE);
        for (double[] point : points) {
            int[] p = project(scale(point, 0), scale(point, 1), scale(point, 2));
            g.fillOval(p[0] - dotSize / 2, p[1] - dotSize / 2, dotSize, dotSize);
        }
    }

    // The point's place on its axis from 0 to 1; the middle when the axis has one value only.
    private double scale(double[] point, int axis) {
        double span = maxs[axis] - mins[axis];
        return span == 0 ? 0.5 : (point[axis] - mins[axis]) / span;
    }

    // Screen position of a point whose coordinates run from 0 to 1.
    private int[] project(double x, double y, double z) {
        double width = (getWidth() - 2 * MARGIN) / (1 + DEPTH);
        double height = (getHeight() - 2 * MARGIN) / (1 + DEPTH);
        return new int[] {
            (int) (MARGIN + (x + DEPTH * y) * width),
            (int) (getHeight() - MARGIN - (z + DEPTH * y) * height)
        };
    }
}
