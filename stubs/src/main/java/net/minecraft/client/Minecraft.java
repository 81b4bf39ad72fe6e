// Plain stand-in for net.minecraft.client.Minecraft, written for this project.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/**
 * The client: its player, level, open screen, options and boss bars. There is no window or renderer; the
 * window only gives the GUI size that screens are opened at. Fields the mod reads under both
 * names are set together by the setters below.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public ClientLevel level;
    public LocalPlayer f_91074_;
    public LocalPlayer player;
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    public final Options f_91066_ = new Options();
    public final Options options = f_91066_;
    public HitResult f_91077_;
    public Screen f_91080_;
    private Entity cameraEntity;
    private float partialTick;
    private final Window window = new Window(854, 480, 2);
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final ModelManager modelManager = new ModelManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay(this);

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public static Minecraft getInstance() { return m_91087_(); }

    public void setLevel(ClientLevel level) {
        this.f_91073_ = level;
        this.level = level;
    }

    public void setPlayer(LocalPlayer player) {
        this.f_91074_ = player;
        this.player = player;
        this.cameraEntity = player;
    }

    /** Opens a screen (null closes the open one): the old one is told, the new one is built at the GUI size. */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null && f_91080_ != screen) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth(), guiHeight());
    }

    public int guiWidth() { return window.m_85445_(); }

    public int guiHeight() { return window.m_85446_(); }

    public Window m_91268_() { return window; }

    public Entity m_91288_() { return cameraEntity; }

    public Entity getCameraEntity() { return m_91288_(); }

    public float m_91296_() { return partialTick; }

    public ItemRenderer m_91291_() { return itemRenderer; }

    public ModelManager m_91304_() { return modelManager; }

    public RenderBuffers m_91269_() { return renderBuffers; }

    public EntityModelSet m_167973_() { return entityModels; }

    /** The boss bars the HUD draws (the game keeps them on its GUI). */
    public BossHealthOverlay bossOverlay() { return bossOverlay; }
}
