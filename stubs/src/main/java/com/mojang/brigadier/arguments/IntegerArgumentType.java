// Plain stand-in for com.mojang.brigadier.arguments.IntegerArgumentType, written for this project.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
