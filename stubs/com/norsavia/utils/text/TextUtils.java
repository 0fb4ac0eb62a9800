// Stand-in for the maker's text helpers (com.norsavia.utils.text.TextUtils), which can't be had.
package com.norsavia.utils.text;

import com.norsavia.utils.DoubleMath;

public class TextUtils {

    /**
     * The text of a value in a CSV field: a bad value is an empty field, any other reads back to
     * the same double.
     */
    public static String FormatDouble(double value) {
        return DoubleMath.IsBad(value) ? "" : Double.toString(value);
    }
}
