// Plain stand-in for net.minecraft.network.chat.Component, written for this project.
package net.minecraft.network.chat;

public class Component {
}
