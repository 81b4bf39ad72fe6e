// Plain stand-in for net.minecraftforge.common.util.FakePlayerFactory, written for this project.
package net.minecraftforge.common.util;

public class FakePlayerFactory {
}
