/*
 * Checks that CsvDataSource reads a CSV file into named numeric columns and writes it back. Rows
 * get times when the first column holds date-times, and row numbers otherwise. Each test opens a
 * file through openCsv in a temporary folder and reads values back. Two of the tests also save,
 * then read the written text or reopen it.
 */
package com.norsavia.datavisual.datasource;

import static com.norsavia.datavisual.TestSupport.openCsv;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvDataSourceTest {

    @TempDir
    Path dir;

    @Test
    void timeSeriesFileOpensAndSavesAgainUnchanged() throws Exception {
        // The first header, datetime, names the time column, so only the two quoted names become
        // data columns. The comma inside "Temp, C" stays part of that name.
        CsvDataSource source = openCsv(dir, "in.csv", "datetime,\"Speed\",\"Temp, C\"\n"
                + "01/02/26 10:00:00,1.5,20\n"
                + "01/02/26 10:00:05,,21\n"
                + "01/02/26 10:00:10,3\n");

        assertArrayEquals(new String[] {"Speed", "Temp, C"}, source.getColumnNames());
        assertTrue(source.isTimeSeriesData());
        assertEquals(3, source.getNumRows());
        assertEquals(1.5, source.getData(0, 0));
        assertTrue(Double.isNaN(source.getData(1, 0)), "an empty field is NaN");
        assertTrue(Double.isNaN(source.getData(2, 1)), "a field missing at the end is NaN");
        SimpleDateFormat csvTime = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
        // Row times are epoch milliseconds parsed with the file's month/day/year pattern. Row
        // names show the same instant as day, month name and year.
        assertEquals(csvTime.parse("01/02/26 10:00:05").getTime(), source.getRowTime(1));
        assertEquals(new SimpleDateFormat("dd-MMM-yy HH:mm:ss").format(csvTime.parse("01/02/26 10:00:05")), source.getRowName(1));

        source.setFilePath(dir.resolve("out.csv").toString());
        source.save();
        // Saving to the new path clears the changed flag.
        assertFalse(source.isDataChanged());

        CsvDataSource again = openCsv(dir, "again.csv", Files.readString(dir.resolve("out.csv")));
        assertArrayEquals(source.getColumnNames(), again.getColumnNames());
        assertTrue(again.isTimeSeriesData());
        assertEquals(source.getRowTimestamps(), again.getRowTimestamps());
        // JUnit's assertEquals on doubles treats NaN as equal to NaN, so the blank cells must come
        // back blank too.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 2; col++) {
                assertEquals(source.getData(row, col), again.getData(row, col));
            }
        }
    }

    @Test
    void fileWithoutTimesKeepsRowNumbers() throws Exception {
        CsvDataSource source = openCsv(dir, "plain.csv", "a,b\n1,2\nx,4\n");

        // With no datetime header, the first column, a, is data, and row names are the row
        // indexes.
        assertFalse(source.isTimeSeriesData());
        assertArrayEquals(new String[] {"a", "b"}, source.getColumnNames());
        assertEquals("0", source.getRowName(0));
        assertEquals("1", source.getRowName(1));
        assertTrue(Double.isNaN(source.getData(1, 0)), "a field that is not a number is NaN");
        assertEquals(4.0, source.getData(1, 1));

        source.save();
        // The saved text quotes each name and writes every value as a double. The x, read as NaN,
        // is left as an empty field.
        assertEquals("\"a\",\"b\"\n1.0,2.0\n,4.0\n", Files.readString(dir.resolve("plain.csv")));
    }

    @Test
    void aRepeatedIndexDeletesOnce() throws Exception {
        CsvDataSource source = openCsv(dir, "repeat.csv", "a,b,c\n1,2,3\n4,5,6\n7,8,9\n");

        // Index 1 given twice removes only b, so c moves to column 1, where row 1 holds 6.
        source.deleteColumns(new int[] {1, 1});
        assertArrayEquals(new String[] {"a", "c"}, source.getColumnNames());
        assertEquals(6.0, source.getData(1, 1));

        // Likewise only the middle row goes, leaving the first and third.
        source.deleteRows(new int[] {1, 1});
        assertEquals(2, source.getNumRows());
        assertEquals(1.0, source.getData(0, 0));
        assertEquals(7.0, source.getData(1, 0));
    }
}
