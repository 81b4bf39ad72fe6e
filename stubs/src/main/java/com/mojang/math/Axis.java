// Plain stand-in for com.mojang.math.Axis, written for this project.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = rad -> new Quaternionf().rotationX(rad);
    Axis f_252436_ = rad -> new Quaternionf().rotationY(rad);
    Axis f_252403_ = rad -> new Quaternionf().rotationZ(rad);

    /** Rotation by radians. */
    Quaternionf m_252961_(float radians);

    default Quaternionf m_252977_(float degrees) { return m_252961_((float) Math.toRadians(degrees)); }

}
