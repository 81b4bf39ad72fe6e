// Plain stand-in for com.mojang.brigadier.arguments.StringArgumentType, written for this project.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
