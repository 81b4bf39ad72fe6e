// Plain stand-in for net.minecraft.world.item.TooltipFlag, written for this project.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** NORMAL */
    TooltipFlag f_256752_ = () -> false;

    /** isAdvanced */
    boolean m_7050_();
}
