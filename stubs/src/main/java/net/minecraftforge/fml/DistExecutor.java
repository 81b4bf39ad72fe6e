// Plain stand-in for net.minecraftforge.fml.DistExecutor, written for this project.
package net.minecraftforge.fml;

public class DistExecutor {
}
