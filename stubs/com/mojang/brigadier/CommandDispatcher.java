/*
 * Stand-in for Brigadier's CommandDispatcher: keeps the registered command trees and runs a
 * command line through them, word by word.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the input (without a leading slash) as the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument at position " + reader.getCursor() + ": " + input);
                }
                reader.skip();
            }
            // Takes the first child that accepts the word and never backtracks if a later word
            // then fails, whereas Brigadier tries every matching child and keeps the best parse.
            node = node.parseChild(reader, source, arguments);
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
