/*
 * Scores how alike two strings are from their edit distance, scaled to the range 0 to 1.
 */
package helper;

public final class SimilarityCalculator {
    /** 1 minus the Levenshtein distance over the longer length: 0 nothing alike, 1 the same. */
    public static double similarity(String a, String b) {
        int longer = Math.max(a.length(), b.length());
        if (longer == 0) {
            return 1.0;
        }
        // One rolling row of the distance table: after pass i, row[j] is the edits from a's first
        // i chars to b's first j.
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            // diagonal keeps the previous row's value at j-1 before row[j-1] is overwritten.
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                row[j] = Math.min(Math.min(row[j - 1], above) + 1, diagonal + cost);
                diagonal = above;
            }
        }
        // For kitten and sitting, the distance is 3 and the longer length is 7, giving 1 - 3/7,
        // about 0.571.
        return 1.0 - (double) row[b.length()] / longer;
    }
}
