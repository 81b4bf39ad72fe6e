// Plain stand-in for com.mojang.brigadier.context.CommandContext, written for this project.
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
