// Plain stand-in for net.minecraftforge.common.util.FakePlayerFactory, written for this project.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** One fake player per level and profile, made on first request. */
public class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(
            UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<List<Object>, FakePlayer> PLAYERS = new HashMap<>();

    public static FakePlayer getMinecraft(ServerLevel level) {
        return get(level, MINECRAFT);
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(List.of(level, profile), k -> new FakePlayer(level, profile));
    }

}
