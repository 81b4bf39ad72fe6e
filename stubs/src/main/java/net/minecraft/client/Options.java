// Plain stand-in for net.minecraft.client.Options, written for this project.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The client options the mod reads, and the game's own attack, use and pick keys. */
public class Options {
    public boolean f_92062_;
    public boolean hideGui;
    public boolean f_92063_;
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping f_92095_ = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92097_ = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");

}
