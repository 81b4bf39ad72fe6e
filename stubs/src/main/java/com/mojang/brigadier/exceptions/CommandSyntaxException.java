// Plain stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException, written for this project.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    /**
     * Takes a plain String, whereas Brigadier's constructors take a CommandExceptionType and a
     * Message.
     */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int start = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": "
                + (start > 0 ? "..." : "") + input.substring(start, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
