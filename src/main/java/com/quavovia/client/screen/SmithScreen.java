/*
 * Shows the smith panel and lets the player either upgrade the Nichirin sword in their main hand
 * or forge a new one. Nothing is cached: render re-reads the held item, the inventory counts and
 * ClientSlayerState.DATA every frame. From these it picks the upgrade or new-blade path, draws the
 * costs and the rank or selection requirement, and then relabels and enables or disables the forge
 * button made in init. The forge and Yoko buttons only send NpcActionPacket requests to the
 * server. The screen does not change any inventory or grade itself.
 */
package com.quavovia.client.screen;

import com.quavovia.capability.SlayerData;
import com.quavovia.client.ClientSlayerState;
import com.quavovia.data.SlayerLogic;
import com.quavovia.data.SlayerRank;
import com.quavovia.item.NichirinSwordItem;
import com.quavovia.network.ModNetwork;
import com.quavovia.network.NpcActionPacket;
import com.quavovia.npc.SmithLogic;
import com.quavovia.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Smith screen. The player's held item decides the work:
 *  - a Nichirin sword in hand       → upgrade it one grade;
 *  - anything else                  → forge a new Nichirin blade.
 * Either way it costs scarlet iron ingots and scarlet crystals. The Yoko
 * button sends its own action and closes the screen.
 */
public class SmithScreen extends Screen {

    /**
     * Panel size in pixels. The colours below are ARGB with a full-opacity alpha byte.
     */
    static final int W = 240, H = 168;
    static final int PAPER = 0xFFEFE4CC, PAPER_DARK = 0xFFD9C9A6, INK = 0xFF2A1A10,
            INK_SOFT = 0xFF6A5240, RED = 0xFFB02020, GREEN = 0xFF2E7D32, GOLD = 0xFFB08A2E,
            WOOD = 0xFF3B2414, WOOD_LIGHT = 0xFF6B4426;

    private int left, top;
    private Button forge;

    public SmithScreen() {
        super(Component.translatable("screen.quavovia.smith.title"));
    }

    @Override
    protected void init() {
        // Centres the panel. For example, a 480-wide window gives left = (480 - 240) / 2 = 120.
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;

        // The label starts empty because render sets it every frame, to "upgrade" or "forge new"
        // depending on the held item. This button does not close the screen, so the next frames
        // redraw with the new inventory counts.
        this.forge = this.addRenderableWidget(Button.builder(Component.empty(), b ->
                        ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(0, 0)))
                .bounds(this.left + 10, this.top + H - 28, 84, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("screen.quavovia.smith.yoko"), b -> {
                    // Unlike the forge button, this one also closes the screen right after sending
                    // its request.
                    ModNetwork.CHANNEL.sendToServer(new NpcActionPacket(1, 0));
                    this.onClose();
                })
                .bounds(this.left + 98, this.top + H - 28, 84, 20)
                .tooltip(Tooltip.create(Component.translatable("screen.quavovia.smith.yoko_tip")))
                .build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(this.left + W - 54, this.top + H - 28, 44, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(g);

        g.fill(this.left - 4, this.top - 4, this.left + W + 4, this.top + H + 4, WOOD);
        g.fill(this.left - 2, this.top - 2, this.left + W + 2, this.top + H + 2, WOOD_LIGHT);
        g.fillGradient(this.left, this.top, this.left + W, this.top + H, PAPER, PAPER_DARK);
        // Dashed rule under the title: 2-pixel dashes every 4 pixels from left+8 to left+W-8,
        // which gives 224 / 4 = 56 dashes.
        for (int i = this.left + 8; i < this.left + W - 8; i += 4) {
            g.fill(i, this.top + 26, i + 2, this.top + 27, INK_SOFT);
        }

        Component title = Component.translatable("screen.quavovia.smith.title");
        g.drawString(this.font, title, this.left + W / 2 - this.font.width(title) / 2,
                this.top + 10, INK, false);

        LocalPlayer player = this.minecraft.player;
        // With no player, the empty stack makes upgrading false and the material counts below fall
        // back to 0.
        ItemStack held = player == null ? ItemStack.EMPTY : player.getMainHandItem();
        boolean upgrading = held.getItem() instanceof NichirinSwordItem;
        SlayerData data = ClientSlayerState.DATA;

        // ─── Left: the blade being worked on ──────────────────────────────
        g.fill(this.left + 12, this.top + 36, this.left + 72, this.top + 96, 0x22000000);
        // The real sword if one is held (so enchants/names show); else a
        // representative blade so a new forging previews an actual Nichirin.
        ItemStack show = upgrading ? held : new ItemStack(ModItems.NICHIRIN_SWORD.get());
        // The item is drawn at 2× scale, so the 16-pixel icon becomes 32 pixels. Placed at (26,
        // 50), it sits centred in the 60×60 shaded box: the box centre at x = 42 matches 26 + 16.
        // The push/pop pair keeps the scale from affecting later text.
        g.pose().pushPose();
        g.pose().translate(this.left + 26, this.top + 50, 0);
        g.pose().scale(2.0F, 2.0F, 1.0F);
        g.renderItem(show, 0, 0);
        g.pose().popPose();

        // ─── Right: the path + costs ──────────────────────────────────────
        int rx = this.left + 84, ry = this.top + 36;
        // countItem totals the matching stacks across the whole inventory. The result is compared
        // to the cost below.
        int ironIn = player == null ? 0 : player.getInventory().countItem(ModItems.SCARLET_IRON_INGOT.get());
        int crystalIn = player == null ? 0 : player.getInventory().countItem(ModItems.SCARLET_CRYSTAL.get());
        // The instabuild ability flag marks creative mode. It waives the material check only, not
        // the rank or selection checks.
        boolean creative = player != null && player.getAbilities().instabuild;
        boolean canForge;

        if (upgrading) {
            int grade = NichirinSwordItem.getGrade(held);
            g.drawString(this.font, Component.translatable("screen.quavovia.smith.grade",
                    Component.translatable("grade.quavovia." + grade)), rx, ry, INK, false);
            // Grade 4 is treated as the ceiling. A sword at grade 4 or above only shows the max
            // label and leaves the button disabled.
            if (grade >= 4) {
                g.drawString(this.font, Component.translatable("screen.quavovia.smith.max"), rx, ry + 14, GOLD, false);
                canForge = false;
            } else {
                g.drawString(this.font, Component.literal("→ ").append(
                        Component.translatable("grade.quavovia." + (grade + 1))), rx, ry + 12, GOLD, false);
                // Costs are looked up by the current grade. For example, a grade-2 sword shows
                // grade 3 as its target, costs ingotCost(2) and crystalCost(2), and needs
                // requiredRank(3).
                int ni = SmithLogic.ingotCost(grade), nc = SmithLogic.crystalCost(grade);
                // The target grade must not exceed the cap for the player's slayer rank. The
                // required rank line is coloured green or red from this flag.
                boolean okRank = grade + 1 <= SlayerLogic.maxSwordGrade(data.rank());
                material(g, rx, ry + 30, Component.translatable("item.quavovia.scarlet_iron_ingot"), ironIn, ni);
                material(g, rx, ry + 42, Component.translatable("item.quavovia.scarlet_crystal"), crystalIn, nc);
                SlayerRank need = SmithLogic.requiredRank(grade + 1);
                g.drawString(this.font, Component.translatable("screen.quavovia.smith.rank",
                        Component.translatable(need.translationKey())), rx, ry + 58,
                        okRank ? GREEN : RED, false);
                canForge = okRank && (creative || (ironIn >= ni && crystalIn >= nc));
            }
            this.forge.setMessage(Component.translatable("screen.quavovia.smith.upgrade"));
        } else {
            // New blade.
            g.drawString(this.font, Component.translatable("screen.quavovia.smith.new"), rx, ry, INK, false);
            // A new blade has a fixed cost of 3 ingots and 1 crystal. It also requires having
            // passed selection, shown on the line below.
            material(g, rx, ry + 30, Component.translatable("item.quavovia.scarlet_iron_ingot"), ironIn, 3);
            material(g, rx, ry + 42, Component.translatable("item.quavovia.scarlet_crystal"), crystalIn, 1);
            boolean passed = data.passedSelection();
            g.drawString(this.font, Component.translatable(passed
                            ? "screen.quavovia.smith.passed" : "screen.quavovia.smith.need_selection"),
                    rx, ry + 58, passed ? GREEN : RED, false);
            canForge = data.isSlayer() && passed && (creative || (ironIn >= 3 && crystalIn >= 1));
            this.forge.setMessage(Component.translatable("screen.quavovia.smith.forge_new"));
        }

        // isSlayer is required on both paths, so even an affordable upgrade stays disabled for a
        // non-slayer.
        this.forge.active = canForge && data.isSlayer();
        Component hint = Component.translatable("screen.quavovia.smith.hint");
        g.drawString(this.font, hint, this.left + W / 2 - this.font.width(hint) / 2,
                this.top + H - 42, INK_SOFT, false);
        // Called last so the buttons draw on top of the panel.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /** One material line: name + have / need (green if sufficient). */
    void material(GuiGraphics g, int x, int y, Component name, int have, int need) {
        g.drawString(this.font, name, x, y, INK, false);
        String what = have + " / " + need;
        // The count is right-aligned so its right edge sits 12 pixels inside the panel. For
        // example, having 5 and needing 3 draws "5 / 3" in green.
        g.drawString(this.font, what, this.left + W - 12 - this.font.width(what), y,
                have >= need ? GREEN : RED, false);
    }
}
