package com.norsavia.datavisual.xy;

import java.util.Arrays;

import org.jfree.data.statistics.Regression;
import org.jfree.data.xy.XYDataset;

public class RegressionFit {

    /**
     * The coefficients a0 to a(order) of the least-squares polynomial through the series' items,
     * in the order PolynomialFunction2D takes them. Items whose x or y is null are left out.
     */
    public static double[] polynomialFit(XYDataset dataset, int series, int order) {
        // JFreeChart's result carries r² after the coefficients.
        return Arrays.copyOf(Regression.getPolynomialRegression(dataset, series, order), order + 1);
    }
}
