// Plain stand-in for com.mojang.brigadier.CommandDispatcher, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Walks the tree along the input (literals before arguments) and runs the last node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw reader.error("Expected whitespace");
                reader.skip();
            }
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            int start = reader.getCursor();
            // Commits to the first child that parses and never backtracks, while Brigadier parses
            // every relevant child to the end and keeps the best result.
            for (boolean literals : new boolean[] {true, false}) {
                for (CommandNode<S> child : node.getChildren()) {
                    if (next != null || (child instanceof LiteralCommandNode) != literals || !child.canUse(source)) continue;
                    try {
                        if (child.parse(reader, arguments)) next = child;
                    } catch (CommandSyntaxException e) {
                        if (argumentError == null) argumentError = e;
                    }
                    if (next == null) reader.setCursor(start);
                }
            }
            if (next == null) {
                if (argumentError != null) throw argumentError;
                throw reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) throw reader.error("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
