// Plain stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException, written for this project.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
