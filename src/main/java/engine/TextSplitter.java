package engine;

import java.util.ArrayList;

public final class TextSplitter {
    /**
     * Cuts text into pieces of at most max characters that join back to the text. A cut falls
     * after a sentence end (and the spaces behind it) where one is in reach, else after a space,
     * and inside a word only when the word is longer than max.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        // max must be at least 1, or no piece ever advances start. Empty text gives an empty list.
        while (text.length() - start > max) {
            int end = start + max;
            int cut = -1;
            // Scans back from the last character that fits. The latest sentence end in reach wins.
            for (int i = end - 1; i >= start && cut < 0; i--) {
                if (".!?\u0964".indexOf(text.charAt(i)) >= 0) {
                    cut = i + 1;
                }
            }
            if (cut < 0) {
                // With no space at or after start, cut is at most start, so the test below fails
                // and a hard cut at max follows.
                cut = text.lastIndexOf(' ', end - 1) + 1;
            }
            if (cut > start) {
                // Spaces after the cut stay with this piece, as long as it stays within max.
                while (cut < end && text.charAt(cut) == ' ') {
                    cut++;
                }
                end = cut;
            }
            pieces.add(text.substring(start, end));
            start = end;
        }
        if (start < text.length()) {
            pieces.add(text.substring(start));
        }
        return pieces;
    }
}
