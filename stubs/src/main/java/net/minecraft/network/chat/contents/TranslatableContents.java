// Plain stand-in for net.minecraft.network.chat.contents.TranslatableContents, written for this project.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
