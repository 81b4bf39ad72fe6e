/*
 * Checks the client-side registrations through the launcher's tables. First, each entity type in
 * the "quavovia" namespace must have a renderer in StandInLauncher.RENDERERS that draws a freshly
 * made entity without throwing. Second, the clothing, demon armour and sheath models must load,
 * and the item properties and the sword's colour handler must return the expected values; the
 * property helper evaluates one named property for one stack.
 */
package com.quavovia.client;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** H3: renderers, layers, models, item properties and colours registered at client setup. */
class ClientSetupTest {

    /** H3: every entity type of the mod has a renderer, and it draws a new entity of its type without error. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void everyEntityTypeHasARendererThatDraws() {
        Minecraft mc = StandInLauncher.client();
        int types = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            // Keeps only types whose registry key gives "quavovia" through m_135827_; any other
            // namespace is skipped and not counted.
            if (!ForgeRegistries.ENTITY_TYPES.getKey(type).m_135827_().equals("quavovia")) continue;
            types++;
            // Raw type so the renderer can take the entity built below without a cast to its
            // generic parameter.
            EntityRenderer renderer = StandInLauncher.RENDERERS.get(type);
            assertNotNull(renderer, type.m_20675_());
            // A new, unspawned entity from the client level, so the draw runs on default state.
            Entity e = type.m_20615_(mc.f_91073_);
            assertDoesNotThrow(() -> renderer.render(e, 0f, 0.5f, new PoseStack(), mc.m_91269_().m_110104_(), 0xF000F0),
                    type.m_20675_());
        }
        // Every counted type found a non-null renderer, so equal sizes mean the map holds no
        // renderers beyond the mod's own types.
        assertEquals(StandInLauncher.RENDERERS.size(), types);
    }

    /**
     * Looks up the property under the "quavovia" namespace and evaluates it for the stack with the
     * client level, a null entity and 0 as the last argument.
     */
    private static float property(Item item, String name, ItemStack stack) {
        return ItemProperties.getProperty(item, new ResourceLocation("quavovia", name))
                .m_142187_(stack, StandInLauncher.client().f_91073_, null, 0);
    }

    /** H3: the clothing and demon armour layers bake, the saya models load, the item properties and the sword's colour answer. */
    @Test
    void layersModelsPropertiesAndColours() {
        // Only the chest and legs slots are baked for both model sets.
        for (EquipmentSlot slot : List.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS)) {
            assertNotNull(assertDoesNotThrow(() -> ClothingModels.model(slot)));
            assertNotNull(assertDoesNotThrow(() -> DemonArmorModels.model(slot)));
        }
        ModelManager models = StandInLauncher.client().m_91304_();
        // Each sheath model must differ from the result of m_119422_, so both FULL and EMPTY
        // resolved to a model of their own.
        assertNotEquals(models.m_119422_(), models.getModel(SheathLayer.FULL));
        assertNotEquals(models.m_119422_(), models.getModel(SheathLayer.EMPTY));

        Item sword = ModItems.NICHIRIN_SWORD.get();
        ItemStack blade = new ItemStack(sword);
        blade.m_41784_().m_128359_(NichirinSwordItem.TAG_FAMILY, "agatsuma");
        NichirinSwordItem.setGrade(blade, 3);
        // With the "agatsuma" family tag, grade 3 still gives style 0 and grade 4 gives 2, so the
        // family's style begins at grade 4.
        assertEquals(0f, property(sword, "style", blade));
        NichirinSwordItem.setGrade(blade, 4);
        assertEquals(2f, property(sword, "style", blade), "thunder style");
        ItemStack fans = new ItemStack(ModItems.DOMA_FANS.get());
        assertEquals(0f, property(ModItems.DOMA_FANS.get(), "open", fans));
        // The "open" property reads the FanOpen flag on the stack: 0 without it, 1 once it is
        // true.
        fans.m_41784_().m_128379_("FanOpen", true);
        assertEquals(1f, property(ModItems.DOMA_FANS.get(), "open", fans));
        assertEquals(0f, property(ModItems.KOKUSHIBO_SWORD.get(), "blink", new ItemStack(ModItems.KOKUSHIBO_SWORD.get())));
        for (Item item : List.of(ModItems.BLOOD_SICKLE.get(), ModItems.KAIGAKU_SWORD.get())) {
            // Each of the two items is checked against its own property name.
            String name = item == ModItems.BLOOD_SICKLE.get() ? "pulse" : "flicker";
            float v = property(item, name, new ItemStack(item));
            // Only the 0 to 1 range is asserted, not an exact value.
            assertTrue(v >= 0f && v <= 1f, name + " " + v);
        }

        // The sword must be the only item with a registered colour handler.
        assertEquals(List.of(sword), List.copyOf(StandInLauncher.ITEM_COLORS.keySet()));
        assertEquals(0xFFFFFFFF, StandInLauncher.ITEM_COLORS.get(sword).m_92671_(blade, 0), "layer 0 untinted");
    }
}
