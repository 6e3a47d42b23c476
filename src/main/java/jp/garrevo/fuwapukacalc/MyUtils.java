package jp.garrevo.fuwapukacalc;

/**
 * Small string helpers for the calculator display.
 */
public class MyUtils {

    /**
     * Returns the text without its last character. An empty text stays empty.
     */
    public static String substringLast(String text) {
        if (text.isEmpty()) {
            return text;
        }
        return text.substring(0, text.length() - 1);
    }
}
