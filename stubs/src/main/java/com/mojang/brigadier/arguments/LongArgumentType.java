// Stand-in for the game: a small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;

    private LongArgumentType(long minimum) {
        this.minimum = minimum;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, Long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        String word = reader.readUnquotedString();
        long value;
        try {
            // Takes the whole word; Brigadier reads only number characters.
            value = Long.parseLong(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Invalid long '" + word + "'");
        }
        if (value < minimum) {
            throw new CommandSyntaxException("Long must not be less than " + minimum + ", found " + value);
        }
        return value;
    }
}
