// Plain stand-in for net.minecraftforge.client.settings.IKeyConflictContext, written for this project.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();
}
