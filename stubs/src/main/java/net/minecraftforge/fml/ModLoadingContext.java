// Plain stand-in for net.minecraftforge.fml.ModLoadingContext, written for this project.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
