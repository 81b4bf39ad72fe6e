// Plain stand-in for net.minecraftforge.common.util.FakePlayer, written for this project.
package net.minecraftforge.common.util;

public class FakePlayer {
}
