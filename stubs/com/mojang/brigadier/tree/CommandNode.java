/* Stand-in for Brigadier's command nodes: a literal word or a typed argument, with its children. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    /** A null type makes a literal node. */
    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
    }

    public Command<S> getCommand() { return command; }

    public void addChild(CommandNode<S> child) {
        children.put(child.name, child);
    }

    /**
     * Reads the next word into the child it matches: a literal of that name first, then the
     * arguments in order. Children whose requirement the source fails are not there for it.
     */
    public CommandNode<S> parseChild(StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readWord();
        for (CommandNode<S> child : children.values()) {
            if (child.type == null && child.name.equals(word) && child.requirement.test(source)) return child;
        }
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
        for (CommandNode<S> child : children.values()) {
            if (child.type == null || !child.requirement.test(source)) continue;
            reader.setCursor(start);
            try {
                arguments.put(child.name, child.type.parse(reader));
                return child;
            } catch (CommandSyntaxException e) {
                failure = e;
            }
        }
        throw failure;
    }
}
