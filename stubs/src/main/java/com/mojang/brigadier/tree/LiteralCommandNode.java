// Plain stand-in for com.mojang.brigadier.tree.LiteralCommandNode, written for this project.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        String rest = reader.getRemaining();
        // Returns false on a mismatch, where Brigadier's literal node throws a syntax error.
        if (!rest.startsWith(literal)) return false;
        if (rest.length() > literal.length() && rest.charAt(literal.length()) != ' ') return false;
        reader.setCursor(reader.getCursor() + literal.length());
        return true;
    }
}
