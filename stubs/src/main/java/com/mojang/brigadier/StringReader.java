// Stand-in for the game: a small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier;

/** A cursor over a command line; words are separated by single spaces. */
public final class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    /** Reads up to the next space or the end of the line. */
    public String readUnquotedString() {
        // Ends only at spaces; Brigadier stops at more characters.
        int start = cursor;
        while (canRead() && peek() != ' ') {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
