// Stand-in for the maker's CSV reader (com.norsavia.utils.file.CsvFileReader), which can't be had.
// It reads the form that CsvDataSource.save writes: a line of column names, then a line of values
// a row, led by the row's time when the first name is "datetime".
package com.norsavia.utils.file;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CsvFileReader implements Closeable {

    private final BufferedReader reader;
    private final boolean hasRowTimes;
    private final String[] columnNames;
    // The form CsvDataSource.save writes the row times in.
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss");

    /**
     * Opens the file and reads its header line.
     */
    public CsvFileReader(String path) throws IOException {
        reader = new BufferedReader(new FileReader(path));
        String header = reader.readLine();
        String[] names = (header == null) ? new String[0] : split(header);
        hasRowTimes = names.length > 0 && names[0].equals("datetime");
        columnNames = hasRowTimes ? Arrays.copyOfRange(names, 1, names.length) : names;
    }

    /**
     * The names of the value columns, without their quotes; a "datetime" column is not among them.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Reads the next line: its values, one a column, NaN where a field is empty, not a number or
     * missing. The row's time goes into rowTime, 0 when the file has none or it doesn't parse.
     * Null at the end of the file.
     */
    public double[] readData(Date rowTime) throws IOException {
        String line = reader.readLine();
        if (line == null) {
            return null;
        }
        String[] fields = split(line);
        int first = hasRowTimes ? 1 : 0;

        rowTime.setTime(0);
        if (hasRowTimes) {
            try {
                rowTime.setTime(dateFormat.parse(fields[0]).getTime());
            } catch (ParseException ex) {
            }
        }

        double[] values = new double[columnNames.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Double.NaN;
            if (first + i < fields.length) {
                try {
                    values[i] = Double.parseDouble(fields[first + i]);
                } catch (NumberFormatException ex) {
                }
            }
        }
        return values;
    }

    // Splits a line at the commas that stand outside double quotes, and drops the quotes.
    private static String[] split(String line) {
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (c == ',' && !quoted) {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}
