/*
 * Runs the demon basic attack. slash checks that the player is a demon holding an allowed item and
 * rate-limits swings per player through the shared LAST map of game times. It then computes damage
 * from DemonLogic and DemonOutfit and routes to the matching blood art's basic or to claw, which
 * shows the slash effect, damages entities in a cone and plays sounds. Entries in LAST stay until
 * reset removes one player or clearSession empties the map.
 */
package com.quavovia.demon;

import com.quavovia.capability.ModCapabilities;
import com.quavovia.capability.SlayerData;
import com.quavovia.fx.SlashFx;
import com.quavovia.item.DemonOutfit;
import com.quavovia.item.DemonWeaponItem;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class DemonBasic {

    /**
     * Minimum game ticks between two accepted swings by the same player: with the last swing at
     * tick 100, a swing at 105 is refused and one at 110 goes through.
     */
    public static final int INTERVAL = 10;

    /**
     * Game time of each player's last accepted swing, keyed by UUID; it is static, so it outlives
     * any single player or level until cleared.
     */
    private static final Map<UUID, Long> LAST = new ConcurrentHashMap<>();

    public static void clearSession() {
        LAST.clear();
    }

    /**
     * Returns true for every art, including null.
     */
    public static boolean hasBasic(@Nullable BloodArt art) {
        return true;
    }

    /**
     * True only when handOk accepts the held stack and the player's capability resolves to demon
     * data; a capability that does not resolve counts as not a demon.
     */
    public static boolean uses(Player player) {
        ItemStack held = player.m_21205_();
        if (!handOk(held)) return false;
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        return d != null && d.isDemon();
    }

    public static boolean handOk(ItemStack held) {
        return held.m_41619_() || held.m_41720_() instanceof DemonWeaponItem;
    }

    /**
     * Adds 0.6 times m_43299_ of a held DemonWeaponItem; any other item gives 0.
     */
    public static float weaponBonus(Player player) {
        return player.m_21205_().m_41720_() instanceof DemonWeaponItem w
                ? w.m_43299_() * 0.6f : 0;
    }


    public static int claw(ServerPlayer player, @Nullable BloodArt art, float damage) {
        ServerLevel level = player.m_284548_();
        Vec3 origin = player.m_20182_().m_82520_(0, 1.1, 0);
        Vec3 look = DemonArtExecutor.flatLook(player);
        float yaw = SlashFx.yawOf(look);
        // A random boolean picks the swing side: it flips the arc between +55 and -55 and is
        // passed on as the last argument of the effect.
        boolean swap = player.m_217043_().m_188499_();

        // The effect starts 0.4 blocks behind the raised origin along the flat look direction and
        // uses a fixed red color when there is no art.
        SlashFx.claw(level, origin.m_82546_(look.m_82490_(0.4)), yaw, 0, swap ? 55 : -55,
                3.0, 0.35, 60, art == null ? 0xFFC0182A : art.color(), 8, swap);

        // Every entity returned by inCone for 3.3 and 65 takes the full damage, and the count of
        // entities struck is returned.
        int n = 0;
        for (LivingEntity e : DemonArtExecutor.inCone(player, origin, 3.3, 65)) {
            DemonArtExecutor.hit(player, art, e, damage);
            n++;
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12317_, SoundSource.PLAYERS, 0.8f, 1.3f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12228_, SoundSource.PLAYERS, 0.4f, 1.4f);
        return n;
    }

    public static int slash(ServerPlayer player) {
        // Returns -1 both for a non-demon or disallowed item and for a swing inside INTERVAL; d
        // below is non-null because uses already checked it.
        if (!uses(player)) return -1;
        SlayerData d = ModCapabilities.get(player).resolve().orElse(null);
        long now = player.m_9236_().m_46467_();
        Long last = LAST.get(player.m_20148_());
        // a game time that went backwards does not block the swing
        if (last != null && now - last < INTERVAL && now >= last) return -1;
        // The time is stored only after the checks pass, so refused swings do not push back the
        // next allowed one.
        LAST.put(player.m_20148_(), now);
        player.m_21011_(InteractionHand.MAIN_HAND, true);

        // Example: a base damage of 11.5 with no demon weapon gives 9.2, which both outfit
        // multipliers then scale.
        float damage = DemonLogic.baseDamage(d) * 0.8f + weaponBonus(player);
        BloodArt art = d.bloodArt();
        damage *= DemonOutfit.basicMultiplier(player) * DemonOutfit.artMultiplier(player, art);
        if (art == null) return claw(player, null, damage);
        return switch (art) {
            case THREAD -> RuiArts.basic(player, damage);
            case SHADOW -> HairoArts.basic(player, damage);
            case OBI -> DakiArts.basic(player, damage);
            case BLOOD_SICKLE -> GyutaroArts.basic(player, damage);
            case BLACK_THUNDER -> KaigakuArts.basic(player, damage);
            case POT -> GyokkoArts.basic(player, damage);
            case DESTRUCTIVE -> AkazaArts.basic(player, damage);
            case ICE -> DomaArts.basic(player, damage);
            case MOON -> KokushiboArts.basic(player, damage);
            case BIWA -> NakimeArts.basic(player, damage);
            // Arts without a case of their own fall back to claw, tinted with the art's color.
            default -> claw(player, art, damage);
        };
    }

    /**
     * Drops this player's swing time so the next slash is not rate-limited.
     */
    public static void reset(Player player) {
        LAST.remove(player.m_20148_());
    }

    private DemonBasic() {}
}
