// Plain stand-in for net.minecraft.world.entity.monster.CaveSpider, written for this project.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class CaveSpider extends Monster {
    public CaveSpider(EntityType<? extends CaveSpider> type, Level level) {
        super(type, level);
    }
}
