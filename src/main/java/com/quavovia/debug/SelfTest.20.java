package com.quavovia.debug;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavovia.capability.SlayerData;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;
import com.quavovia.item.DemonForgeLogic;
import com.quavovia.item.DemonOutfit;
import com.quavovia.item.DemonOutfitItem;
import com.quavovia.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

public final class SelfTest {

    private static boolean testStage45(MinecraftServer server, List<String> out) {
        boolean ok = true;
        ServerLevel level = server.m_129783_();

        // 혈귀 의상: 갑옷 텍스처, 아이콘, 모델, 한국어 이름 확인
        List<String> missing = new ArrayList<>();
        JsonObject lang = null;
        // A missing language file also ends in the catch, because the reader cannot wrap a null
        // stream.
        try (InputStream in = SelfTest.class.getResourceAsStream(
                "/assets/quavovia/lang/ko_kr.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (Exception e) {
            missing.add("lang:" + e);
        }

        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET};
        int items = 0;
        for (DemonOutfit o : DemonOutfit.values()) {
            // Each outfit needs both armor texture layers, 1 and 2.
            for (int i = 1; i <= 2; i++) {
                if (SelfTest.class.getResource("/assets/quavovia/textures/models/armor/"
                        + "outfit_" + o.id + "_layer_" + i + ".png") == null) {
                    missing.add(o.id + ":layer" + i);
                }
            }
            for (EquipmentSlot slot : slots) {
                Item reg = ModItems.outfit(o, slot);
                if (!(reg instanceof DemonOutfitItem oi)
                        || oi.owner != o || oi.m_40402_() != slot) {
                    missing.add(o.id + ":" + slot);
                    // A wrongly registered piece is not counted and gets no further checks, so
                    // items stays below 56.
                    continue;
                }
                items++;
                String id = o.itemId(slot);
                if (SelfTest.class.getResource(
                        "/assets/quavovia/textures/item/" + id + ".png") == null) {
                    missing.add(id + ":icon");
                }
                if (SelfTest.class.getResource(
                        "/assets/quavovia/models/item/" + id + ".json") == null) {
                    missing.add(id + ":model");
                }
                // If the language file failed to load, name checks are skipped. The "lang:" entry
                // already makes the test fail.
                if (lang != null
                        && !lang.has("item.quavovia." + id)) {
                    missing.add(id + ":name");
                }
            }
        }
        // 의상 레시피는 주인의 혈귀술로만 제작 가능
        long outfitRecipes = DemonForgeLogic.RECIPES.stream()
                .filter(r -> r.result().get() instanceof DemonOutfitItem)
                .count();
        var akaza = DemonForgeLogic.RECIPES.stream().filter(r -> r.result().get()
                        == ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.CHEST))
                .findFirst().orElse(null);
        var kamanue = DemonForgeLogic.RECIPES.stream().filter(r -> r.result().get()
                        == ModItems.outfit(DemonOutfit.KAMANUE, EquipmentSlot.CHEST))
                .findFirst().orElse(null);
        // The expected 56 is 14 outfits times 4 pieces. Akaza's chest must accept Destructive
        // Death and refuse Ice, which shows that a recipe is tied to its owner's art. Kamanue's
        // chest accepting Ice shows that the art lock does not block every recipe.
        boolean recipesOk = outfitRecipes == 56 && akaza != null && kamanue != null
                && DemonForgeLogic.artOk(BloodArt.DESTRUCTIVE, akaza)
                && !DemonForgeLogic.artOk(BloodArt.ICE, akaza)
                && DemonForgeLogic.artOk(BloodArt.ICE, kamanue);
        // The check uses &= rather than &&, so every later check still runs and reports after a
        // failure.
        ok &= check(out, missing.isEmpty() && items == 56 && recipesOk,
                "14 demons' clothes (lower and upper moons) x 4 pieces exist with textures, icons and names, forged only with their owner's blood art "
                + missing);

        FakePlayer fp = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "krds_outfit"));
        // All four slots are emptied first so that the partial reading counts only the chest and
        // legs put on next.
        for (EquipmentSlot s : slots) fp.m_8061_(s, ItemStack.f_41583_);
        fp.m_8061_(EquipmentSlot.CHEST, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.CHEST)));
        fp.m_8061_(EquipmentSlot.LEGS, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.LEGS)));
        float akazaPartial = DemonOutfit.artMultiplier(fp, BloodArt.DESTRUCTIVE);
        fp.m_8061_(EquipmentSlot.HEAD, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.HEAD)));
        fp.m_8061_(EquipmentSlot.FEET, new ItemStack(
                ModItems.outfit(DemonOutfit.AKAZA, EquipmentSlot.FEET)));
        float akazaFull = DemonOutfit.artMultiplier(fp, BloodArt.DESTRUCTIVE);
        float akazaIce = DemonOutfit.artMultiplier(fp, BloodArt.ICE);
        for (EquipmentSlot s : slots) {
            fp.m_8061_(s, new ItemStack(ModItems.outfit(DemonOutfit.KAMANUE, s)));
        }
        float kamanueBlade = DemonOutfit.basicMultiplier(fp);
        // The slots are emptied again so the fake player keeps no outfit after the test.
        for (EquipmentSlot s : slots) fp.m_8061_(s, ItemStack.f_41583_);
        // Two Akaza pieces give 1.2, which is +10% each. The full set gives 1.5, not 1.4, so the
        // set bonus replaces the per-piece sum. Ice stays at 1.0 because the clothes only boost
        // their owner's art. A full Kamanue set raises the basic multiplier to 1.5 instead.
        ok &= check(out, Math.abs(akazaPartial - 1.2F) < 1.0e-3F
                        && Math.abs(akazaFull - 1.5F) < 1.0e-3F
                        && Math.abs(akazaIce - 1.0F) < 1.0e-3F
                        && Math.abs(kamanueBlade - 1.5F) < 1.0e-3F,
                "wearing Akaza's clothes boosts Destructive Death (+10% a piece, +50% for the set); artless lower moons' clothes boost claws ("
                + akazaPartial + ", " + akazaFull + ", "
                + akazaIce + ", " + kamanueBlade + ")");
        return ok;
    }

    /**
     * This records one OK or FAIL line and returns the condition so callers can accumulate it.
     */
    private static boolean check(List<String> out, boolean cond, String name) {
        out.add((cond ? "OK " : "FAIL ") + name);
        return cond;
    }

    private static void _lambda$testStage39$89(SlayerData dm, SlayerData x) {
        x.copyFrom(dm);
    }

    private static void _lambda$testStage40$88(SlayerData dd) {
        dd.resetAll();
        DemonLogic.setDemon(dd, BloodArt.DRUM);
    }

    private SelfTest() {
    }

    private static final class Vec3Holder {
        static void place(Entity e, double x, double y, double z) {
            e.m_7678_(x, y, z, 0, 0);
        }
    }
}
