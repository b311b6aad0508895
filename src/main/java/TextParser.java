import java.util.Vector;

/**
 * Reads comma-separated integers and separated pieces of text from the data files.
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
        String[] tokens = split(s, ',');
        int[] values = new int[tokens.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Integer.parseInt(tokens[i]);
        }
        return values;
    }

    // The trimmed pieces of s between separators; empty pieces are dropped.
    public static String[] split(String s, char separator) {
        Vector pieces = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf(separator, start);
            if (end == -1) {
                end = s.length();
            }
            String piece = s.substring(start, end).trim();
            if (piece.length() > 0) {
                pieces.addElement(piece);
            }
            start = end + 1;
        }
        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
