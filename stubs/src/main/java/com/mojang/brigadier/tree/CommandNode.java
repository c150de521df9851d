// Stand-in for the game: a small working replacement for Brigadier, written from the mod's calls.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal node (no argument type) or an argument node, with its children by name. */
public record CommandNode<S>(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, Map<String, CommandNode<S>> children) {
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this(name, type, command, requirement, new LinkedHashMap<>());
    }
}
