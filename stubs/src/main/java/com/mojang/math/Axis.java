// Plain stand-in for com.mojang.math.Axis, written for this project.
package com.mojang.math;

public class Axis {
}
