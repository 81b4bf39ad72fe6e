package com.quavovia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.quavovia.client.screen.ModConfigScreen;
import com.quavovia.world.proc.SpiderMountain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.StandInLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** G3: the config file quavovia-common.toml with its defaults and ranges, and the config screen. */
class ModConfigTest {

    private static final Path FILE = Path.of("config", "quavovia-common.toml");
    private static final List<ForgeConfigSpec.ConfigValue<?>> TOUCHED = List.of(ModConfig.VANILLA_MONSTERS,
            ModConfig.RUI_HOUSE, ModConfig.WILD_DEMON, ModConfig.WILD_LOWER_MOON, ModConfig.TRAIN, ModConfig.TRAINING);
    private final Map<ForgeConfigSpec.ConfigValue<?>, Object> before = new LinkedHashMap<>();

    @BeforeEach
    void remember() {
        StandInLauncher.boot();
        TOUCHED.forEach(v -> before.put(v, v.get()));
    }

    /** Puts back what a test changed, in memory and in the file that other tests read. */
    @AfterEach
    @SuppressWarnings({"unchecked", "rawtypes"})
    void restore() {
        before.forEach((v, old) -> ((ForgeConfigSpec.ConfigValue) v).set(old));
        ModConfig.SPEC.save();
        StandInLauncher.openScreen(null);
    }

    /** The Mods list's Config button: the factory the mod registered builds the screen over the list. */
    private static Screen openFromModsList(Screen modsList) {
        Screen screen = ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                .orElseThrow().screenFunction().apply(StandInLauncher.client(), modsList);
        StandInLauncher.openScreen(screen);
        return screen;
    }

    /** Clicks the 200-wide slider with the label at the fraction of its track. */
    private static void slide(String label, double at) {
        Screen s = StandInLauncher.screen();
        for (GuiEventListener l : List.copyOf(s.m_6702_())) {
            if (l instanceof AbstractWidget w && w.m_6035_().getString().equals(label)) {
                s.m_6375_(w.m_252754_() + 4 + 192 * at, w.m_252907_() + 1, 0);
                return;
            }
        }
        fail("no widget " + label);
    }

    private static List<String> labels() {
        return StandInLauncher.screen().m_6702_().stream()
                .map(l -> l instanceof AbstractWidget w ? w.m_6035_().getString() : "").toList();
    }

    /** G3: Mods list → Config: the toggle and a slider changed, Done writes the file, the game reads it and the list returns. */
    @Test
    void configScreenDoneSavesTheFile() throws IOException {
        Screen modsList = new Screen(Component.m_237113_("Mods")) { };
        assertTrue(openFromModsList(modsList) instanceof ModConfigScreen);
        assertTrue(StandInLauncher.pressButton("Vanilla monsters: ON"));
        slide("Rui's family: 40%", 0);
        assertTrue(ModConfig.vanillaMonsters(), "changed before Done");
        assertTrue(StandInLauncher.pressButton("Done"));

        assertEquals(modsList, StandInLauncher.screen());
        assertFalse(ModConfig.vanillaMonsters());
        assertEquals(0, ModConfig.ruiHousePercent());
        assertFalse(SpiderMountain.hasRuiHouse(7L));
        String file = Files.readString(FILE);
        assertTrue(file.contains("enabled = false"), file);
        assertTrue(file.contains("ruiHouse = 0"), file);
    }

    /** G3: sliders span the spec's range and snap to 5; the page button saves the page it leaves; Cancel saves nothing. */
    @Test
    void slidersSnapPageSavesCancelDiscards() {
        openFromModsList(null);
        slide("Wild Lower Moons: 100%", 0.5);
        assertTrue(labels().contains("Wild Lower Moons: 150%"), labels().toString());
        slide("Wild demons: 100%", 0.433);
        assertTrue(labels().contains("Wild demons: 45%"), labels().toString());
        assertTrue(StandInLauncher.pressButton("Page 1/3"));
        assertEquals(150, ModConfig.wildLowerMoonPercent());
        assertEquals(45, ModConfig.wildDemonPercent());

        slide("Mugen Train: 100%", 0);
        assertTrue(StandInLauncher.pressButton("Cancel"));
        assertNull(StandInLauncher.screen());
        assertEquals(100, ModConfig.structurePercent("mugen_train"));
    }

    /** G3: the file at the start holds each setting in its section with the spec's range. */
    @Test
    void fileHoldsSectionsAndRanges() throws IOException {
        String file = Files.readString(FILE).replace("\r", "");
        assertTrue(file.contains("[spawns]"), file);
        assertTrue(file.contains("#Range: 0 ~ 300\n\twildLowerMoon = "), file);
        assertTrue(file.contains("#Range: 0 ~ 100\n\twildDemon = "), file);
        assertTrue(file.contains("[structures]"), file);
        assertTrue(file.contains("#Range: 0 ~ 100\n\truiHouse = "), file);
        assertTrue(file.contains("[vanilla]"), file);
        assertTrue(file.contains("\tenabled = "), file);
    }

    /** G3: structure kinds read their own setting, master courses share Training Grounds, others stay 100; rolls clamp. */
    @Test
    void structurePercentAndRoll() {
        ModConfig.TRAINING.set(30);
        assertEquals(30, ModConfig.structurePercent("training_ground"));
        assertEquals(30, ModConfig.structurePercent("training_water"));
        assertEquals(100, ModConfig.structurePercent("theater"));
        RandomSource r = RandomSource.m_216335_(1L);
        assertFalse(ModConfig.roll(r, 1, 0));
        assertTrue(ModConfig.roll(r, 2, 300));
    }
}
