// Plain stand-in for com.mojang.brigadier.StringReader, written for this project.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) cursor++;
    }

    public CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message, string, cursor);
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) cursor++;
        return string.substring(start, cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readQuotedString() throws CommandSyntaxException {
        if (!canRead()) return "";
        char quote = peek();
        if (quote != '"' && quote != '\'') throw error("Expected quote to start a string");
        skip();
        StringBuilder out = new StringBuilder();
        boolean escaped = false;
        while (canRead()) {
            char c = read();
            if (escaped) {
                if (c != quote && c != '\\') {
                    setCursor(cursor - 1);
                    throw error("Invalid escape sequence '" + c + "' in quoted string");
                }
                out.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    public String readString() throws CommandSyntaxException {
        if (canRead() && (peek() == '"' || peek() == '\'')) return readQuotedString();
        return readUnquotedString();
    }

    private String readNumber() throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) cursor++;
        String number = string.substring(start, cursor);
        if (number.isEmpty()) throw error("Expected a number");
        return number;
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + number + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid float '" + number + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber();
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid double '" + number + "'");
        }
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String value = readUnquotedString();
        if (value.equals("true")) return true;
        if (value.equals("false")) return false;
        cursor = start;
        throw error("Invalid bool, expected true or false but found '" + value + "'");
    }
}
