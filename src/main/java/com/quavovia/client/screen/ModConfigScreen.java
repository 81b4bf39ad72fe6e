/*
 * Edits the mod's config values through sliders and one toggle, spread across pages selected by
 * page, which cycles 0, 1, 2. Each widget setup clears savers and builds only the current page,
 * and every slider and the toggle add a write-back closure to savers. save() runs those closures
 * and then saves ModConfig.SPEC. Done and the page button call save() first. Cancel and closing
 * return to the parent without running the savers, so edits on the current page are dropped while
 * pages already flipped past stay written.
 */
package com.quavovia.client.screen;

import com.quavovia.ModConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

/**
 * The GUI for the config file. The sliders read the live ModConfig values;
 * "Done" and the page button write them back and save the file, "Cancel"
 * closes without saving the current page.
 *
 * The settings are split over three pages: spawns first, then structures.
 */
public class ModConfigScreen extends Screen {

    /**
     * Screen returned to on every close; the factory registered below passes it in.
     */
    private final Screen parent;

    /**
     * Write-back closures for the widgets currently on screen; cleared at each widget setup, so
     * pages already left do not write again.
     */
    private final List<Runnable> savers = new ArrayList<>();
    /**
     * Kept across widget rebuilds, which is how the page button moves to the next page.
     */
    private int page;

    public ModConfigScreen(Screen parent) {
        super(Component.m_237115_("screen.quavovia.config.title"));
        this.parent = parent;
    }

    /** Lets the Mods screen open this as the mod's config screen. */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, p) -> new ModConfigScreen(p)));
    }

    /** A percentage slider; its write-back is queued in savers. */
    class Slider extends AbstractSliderButton {
        final ForgeConfigSpec.IntValue value;
        final String key;
        final int min, max;
        /**
         * Slider value in config units, snapped to a multiple of 5 after each move; the saver
         * closure reads this field when it runs, so it writes the final value and not the one from
         * construction.
         */
        int cur;

        Slider(int x, int y, String key, ForgeConfigSpec.IntValue value,
               int min, int max) {
            super(x, y, 200, 20, Component.m_237119_(), 0.0);
            this.value = value; this.key = key; this.min = min; this.max = max;
            this.cur = value.get();
            // Maps the stored value onto a 0..1 position; e.g. 150 on a 0..300 slider gives 0.5.
            this.f_93577_ = (double) (cur - min) / (max - min);
            m_5695_();
            savers.add(() -> value.set(cur));
        }

        @Override protected void m_5695_() {
            m_93666_(Component.m_237115_("screen.quavovia.config." + key)
                    .m_130946_(": " + cur + "%"));
        }

        @Override protected void m_5697_() {
            // Snap to multiples of 5.
            cur = (int) Math.round(min + f_93577_ * (max - min));
            // Example: position 0.51 on 0..300 gives 153, and 153 / 5 = 30.6 rounds to 31, so cur
            // becomes 155.
            cur = Math.round(cur / 5f) * 5;
            m_5695_();
        }
    }

    @Override
    protected void m_7856_() {
        savers.clear();
        // Centres the 200-pixel-wide widgets; rows start at y = 40 and step 24 on the spawn page
        // and 22 on the structure pages.
        int x = f_96543_ / 2 - 100;
        int y = 40;

        if (page == 0) {
            // Spawn rates.
            m_142416_(new Slider(x, y, "wild_lower", ModConfig.WILD_LOWER_MOON, 0, 300));
            y += 24;
            m_142416_(new Slider(x, y, "wild_demon", ModConfig.WILD_DEMON, 0, 100));
            y += 24;
            m_142416_(new Slider(x, y, "heroes", ModConfig.HEROES, 0, 300));
            y += 24;
            m_142416_(new Slider(x, y, "rui_house", ModConfig.RUI_HOUSE, 0, 100));
            y += 24;

            // A one-element array gives the button callback and the saver a shared mutable flag,
            // so the saver writes whatever the toggle shows when save() runs.
            boolean[] on = {ModConfig.VANILLA_MONSTERS.get()};
            var toggle = m_142416_(Button.m_253074_(vanillaLabel(on[0]),
                    b -> { on[0] = !on[0]; b.m_93666_(vanillaLabel(on[0])); })
                    .m_252987_(x, y, 200, 20).m_253136_());
            savers.add(() -> ModConfig.VANILLA_MONSTERS.set(on[0]));
            y += 24;

            m_142416_(new Slider(x, y, "vanilla_percent", ModConfig.VANILLA_MONSTER_PERCENT, 0, 100));
        } else if (page == 1) {
            // Structures, first page.
            m_142416_(new Slider(x, y, "s_train", ModConfig.TRAIN, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_spider", ModConfig.SPIDER_MOUNTAIN, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_drum", ModConfig.DRUM_MANSION, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_smith", ModConfig.SMITH_VILLAGE, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_yuukaku", ModConfig.YUUKAKU, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_butterfly", ModConfig.BUTTERFLY, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_ubuyashiki", ModConfig.UBUYASHIKI, 0, 100));
        } else {
            // Structures, the rest.
            m_142416_(new Slider(x, y, "s_fishing", ModConfig.FISHING, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_training", ModConfig.TRAINING, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_old_training", ModConfig.OLD_TRAINING, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_hakuji", ModConfig.HAKUJI, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_paradise", ModConfig.PARADISE, 0, 100));
            y += 22;
            m_142416_(new Slider(x, y, "s_slum", ModConfig.SLUM, 0, 100));
        }

        // Buttons sit 28 pixels above the bottom edge. The page button saves, then advances page
        // with wrap-around from 2 back to 0 before calling m_232761_; its label gets page + 1 and
        // 3 as arguments.
        int by = f_96544_ - 28;
        // Page flip saves the current page before switching.
        m_142416_(Button.m_253074_(
                Component.m_237110_("screen.quavovia.config.next_page", page + 1, 3),
                b -> { save(); page = (page + 1) % 3; m_232761_(); })
                .m_252987_(f_96543_ / 2 - 154, by, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> { save(); m_7379_(); })
                .m_252987_(f_96543_ / 2 - 50, by, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 54, by, 100, 20).m_253136_());
    }

    static Component vanillaLabel(boolean on) {
        return Component.m_237115_("screen.quavovia.config.vanilla")
                .m_130946_(": ").m_7220_(Component.m_237115_(on ? "options.on" : "options.off"));
    }

    /**
     * Writes every queued value into its config entry, then saves the spec once.
     */
    void save() {
        for (var s : savers) s.run();
        ModConfig.SPEC.save();
    }

    @Override
    public void m_7379_() {
        // Every close path returns to parent, including Cancel, which skips save().
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Title in gold at y = 14; below it, any page other than 0 shows the structure hint.
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 14, 0xFFE0C070);
        // Hint line under the title.
        g.m_280653_(f_96547_, Component.m_237115_(page == 0
                        ? "screen.quavovia.config.hint_spawns"
                        : "screen.quavovia.config.hint_structures"),
                f_96543_ / 2, 26, 0xFFAAAAAA);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
