// Plain stand-in for net.minecraft.commands.Commands, written for this project.
package net.minecraft.commands;

public class Commands {
}
