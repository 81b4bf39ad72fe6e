// Plain stand-in for net.minecraft.world.entity.player.Abilities, written for this project.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35934_;
    public boolean f_35935_;
    public boolean f_35936_;
    public boolean f_35937_;
    /** The same flag under its Mojang name (read by the Mojang-named screens); set together with f_35937_. */
    public boolean instabuild;
    public boolean f_35938_ = true;
}
