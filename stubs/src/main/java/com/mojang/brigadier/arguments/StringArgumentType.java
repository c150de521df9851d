// Stand-in for the game: a small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** One word, or with greedy the rest of the line. */
public final class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String text = greedy ? reader.getRemaining() : reader.readUnquotedString();
        if (greedy) {
            reader.setCursor(reader.getCursor() + text.length());
        }
        // Brigadier accepts an empty string here; this stub throws.
        if (text.isEmpty()) {
            throw new CommandSyntaxException("Expected a string");
        }
        return text;
    }
}
