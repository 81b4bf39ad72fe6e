// Plain stand-in for net.minecraft.world.entity.ai.navigation.WallClimberNavigation, written for this project.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WallClimberNavigation extends PathNavigation {
    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
