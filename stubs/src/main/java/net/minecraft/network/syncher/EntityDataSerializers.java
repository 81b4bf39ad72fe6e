// Plain stand-in for net.minecraft.network.syncher.EntityDataSerializers, written for this project.
package net.minecraft.network.syncher;

/**
 * Only three serializers exist here, where Minecraft's class defines many more.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>(String.class);
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>(Boolean.class);
}
