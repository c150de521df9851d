// Stand-in for the game: a small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registered literal trees and runs a command line against a source: literal children
 * match their word, argument children parse theirs, and nodes whose requirement the source fails
 * are not there for it.
 */
public final class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, source -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        // A second literal with the same name replaces the earlier tree in this stub; Brigadier
        // instead merges the new node's command and children into the existing one.
        root.children().put(node.name(), node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected a space after '" + input.substring(0, reader.getCursor()) + "'");
                }
                reader.skip();
            }
            node = child(node, reader, source, arguments, input);
        }
        if (node == root || node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.command().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> child(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, String input) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        reader.setCursor(start);
        CommandNode<S> literal = node.children().get(word);
        if (literal != null && literal.type() == null && literal.requirement().test(source)) {
            reader.setCursor(start + word.length());
            return literal;
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.children().values()) {
            if (child.type() == null || !child.requirement().test(source)) {
                continue;
            }
            try {
                Object value = child.type().parse(reader);
                if (!reader.canRead() || reader.peek() == ' ') {
                    arguments.put(child.name(), value);
                    return child;
                }
                failure = new CommandSyntaxException("Invalid argument '" + word + "'");
            } catch (CommandSyntaxException exception) {
                failure = exception;
            }
            reader.setCursor(start);
        }
        throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command: " + input);
    }
}
