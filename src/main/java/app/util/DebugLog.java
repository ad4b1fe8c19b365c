/*
 * Two static helpers return a new StringBuilder, seeded with one text or two joined texts.
 */
package app.util;

/**
 * StringBuilders for log and debug texts.
 */
public class DebugLog {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder concatBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
