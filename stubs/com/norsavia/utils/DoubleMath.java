// Stand-in for the maker's numeric helpers (com.norsavia.utils.DoubleMath), which can't be had.
package com.norsavia.utils;

public class DoubleMath {

    /**
     * True for the values that are no number to show or plot: NaN and the infinities.
     */
    public static boolean IsBad(double value) {
        return Double.isNaN(value) || Double.isInfinite(value);
    }
}
