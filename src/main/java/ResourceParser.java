/*
 * Parses space-separated numbers into short arrays. The constructor reads all lines at once,
 * readTables groups consecutive non-blank lines into tables, parseRow converts one line, and
 * readTable flattens every table into one list of rows.
 */
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads number tables from a text resource: a row per line, numbers separated by spaces. In files of
 * several tables a blank line ends each table.
 */
final class ResourceParser {
    private String[] lines;

    ResourceParser(InputStream in) {
        this.lines = ImageLoader.readLines(in);
    }

    /** 整个文件作为一张表（空行跳过） */
    short[][] readTable() {
        short[][][] tables = this.readTables();
        Vector rows = new Vector();
        for (int t = 0; t < tables.length; t++) {
            for (int r = 0; r < tables[t].length; r++) {
                rows.addElement(tables[t][r]);
            }
        }
        short[][] table = new short[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /** 以空行分隔的多张表 */
    short[][][] readTables() {
        Vector tables = new Vector();
        Vector rows = new Vector();
        // Running one step past the end with an empty line flushes the last table even when the
        // file does not end in a blank line; e.g. lines "1 2", "", "3" give the tables {{1,2}} and
        // {{3}}.
        for (int i = 0; i <= this.lines.length; i++) {
            String line = i < this.lines.length ? this.lines[i].trim() : "";
            if (line.length() > 0) {
                rows.addElement(parseRow(line));
            } else if (rows.size() > 0) {
                short[][] table = new short[rows.size()][];
                rows.copyInto(table);
                tables.addElement(table);
                rows.removeAllElements();
            }
        }
        short[][][] result = new short[tables.size()][][];
        tables.copyInto(result);
        return result;
    }

    private static short[] parseRow(String line) {
        Vector values = new Vector();
        int start = 0;
        while (start < line.length()) {
            int end = line.indexOf(' ', start);
            if (end < 0) {
                end = line.length();
            }
            // Only spaces separate values, so repeated spaces yield no empty fields, while a tab
            // inside a line stays part of a value.
            if (end > start) {
                values.addElement(line.substring(start, end));
            }
            start = end + 1;
        }
        short[] row = new short[values.size()];
        for (int i = 0; i < row.length; i++) {
            // Short.parseShort throws NumberFormatException for any non-number or any value
            // outside -32768..32767.
            row[i] = Short.parseShort((String) values.elementAt(i));
        }
        return row;
    }
}
