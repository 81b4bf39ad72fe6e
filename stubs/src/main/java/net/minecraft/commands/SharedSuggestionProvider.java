// Plain stand-in for net.minecraft.commands.SharedSuggestionProvider, written for this project.
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
