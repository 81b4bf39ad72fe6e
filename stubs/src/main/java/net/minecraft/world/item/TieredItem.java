// Plain stand-in for net.minecraft.world.item.TieredItem, written for this project.
package net.minecraft.world.item;

/** An item made of a tier: its durability is the tier's uses. */
public class TieredItem extends Item {
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
    }
}
