// Plain stand-in for net.minecraft.network.chat.MutableComponent, written for this project.
package net.minecraft.network.chat;

public class MutableComponent {
}
