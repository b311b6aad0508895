import java.util.Vector;

/**
 * Reads comma-separated integers from the data files.
 */
public final class TextParser {

    // Rows of cols values each; an empty text gives no rows.
    public static int[][] parseMatrix(String s, int cols) {
        int[] values = parseInts(s);
        int[][] rows = new int[values.length / cols][cols];
        for (int i = 0; i < rows.length * cols; i++) {
            rows[i / cols][i % cols] = values[i];
        }
        return rows;
    }

    public static int[] parseVector(String s, int n) {
        int[] values = parseInts(s);
        int[] vector = new int[n];
        System.arraycopy(values, 0, vector, 0, n);
        return vector;
    }

    private static int[] parseInts(String s) {
        Vector tokens = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(',', start);
            if (end == -1) {
                end = s.length();
            }
            String token = s.substring(start, end).trim();
            if (token.length() > 0) {
                tokens.addElement(token);
            }
            start = end + 1;
        }
        int[] values = new int[tokens.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt((String) tokens.elementAt(i));
        }
        return values;
    }
}
