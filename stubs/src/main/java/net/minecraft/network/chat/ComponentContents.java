// Plain stand-in for net.minecraft.network.chat.ComponentContents, written for this project.
package net.minecraft.network.chat;

/** What a component shows by itself, before its siblings. */
public interface ComponentContents {
    /** The text as the client shows it. */
    String text();
}
