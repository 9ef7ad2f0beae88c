/* Stand-in for Brigadier's StringReader: reads a command line word by word. */
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads up to the next space. */
    public String readWord() {
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '-')) skip();
        String number = string.substring(start, cursor);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new CommandSyntaxException("Expected an integer, found '" + number + "'");
        }
    }

    /** A double-quoted string, or else a word of the characters allowed unquoted. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') {
            int start = cursor;
            while (canRead() && isAllowedInUnquotedString(peek())) skip();
            return string.substring(start, cursor);
        }
        // Unlike Brigadier, this stub has no backslash escapes or single quotes, so the string
        // ends at the next double quote.
        int end = string.indexOf('"', cursor + 1);
        if (end < 0) throw new CommandSyntaxException("Unclosed quoted string");
        String result = string.substring(cursor + 1, end);
        cursor = end + 1;
        return result;
    }
}
