// Plain stand-in for Forge's mod loader and a single-player game (the client with its integrated server), written for this project.
package net.minecraftforge.fml.loading;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldLoader;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The start. Plays Forge's loader (finds the @Mod class named by META-INF/mods.toml, constructs it
 * with its mod bus, registers its event bus subscribers, fires the registration, setup and client
 * events) and a single-player game: a server with the overworld and the mod's dimensions, one
 * logged-in player, and a client that mirrors it. main reads the player's chat commands from
 * standard input, runs 20 ticks after each and prints what the player is told and which screen
 * opens. Tests use the static methods below to boot once and then act as the player.
 */
public final class StandInLauncher {
    public static final IEventBus MOD_BUS = new EventBus();
    /** What the client registered: entity renderers, key mappings, HUD overlays (the game's own first), item colours. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERER_PROVIDERS = new LinkedHashMap<>();
    public static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new LinkedHashMap<>();
    public static final List<KeyMapping> KEY_MAPPINGS = new ArrayList<>();
    public static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();
    public static final Map<Item, ItemColor> ITEM_COLORS = new LinkedHashMap<>();
    private static final long SEED = 0L;
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static String modId;
    private static Object mod;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static Screen shownScreen;
    private static boolean stopped;
    private static final List<String> told = new ArrayList<>();

    private StandInLauncher() {
    }

    public static void main(String[] args) throws IOException {
        boot();
        told().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            if (!line.isBlank()) runLine(line).forEach(System.out::println);
        }
        stop();
        told().forEach(System.out::println);
    }

    // ---- the boot ---------------------------------------------------------------------------

    /** Loads the mod, starts the server and logs the player in; later calls do nothing. */
    public static synchronized void boot() {
        if (server != null) return;
        try {
            loadMod();
        } catch (Exception e) {
            throw new IllegalStateException("The mod could not be loaded", e);
        }
        fireLoadingEvents();
        startServer();
        if (server.isRunning()) logIn();
    }

    public static MinecraftServer server() {
        boot();
        return server;
    }

    public static ServerPlayer player() {
        boot();
        return player;
    }

    public static Minecraft client() {
        boot();
        return Minecraft.m_91087_();
    }

    public static Object mod() {
        boot();
        return mod;
    }

    /** Finds the mod class as Forge does, constructs it with its mod bus and registers its subscribers. */
    private static void loadMod() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(
                new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8));
        if (!m.find()) throw new IllegalStateException("mods.toml names no modId");
        modId = m.group(1);
        // The mod file is the class path folder holding mods.toml; its classes are scanned for the annotations.
        Path root = Paths.get(toml.toURI()).getParent().getParent();
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                if (!bytes.contains(MOD_ANNOTATION) && !bytes.contains(SUBSCRIBER_ANNOTATION)) continue;
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false, loader);
                Mod modMark = c.getAnnotation(Mod.class);
                if (modMark != null && modMark.value().equals(modId)) modClass = c;
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub != null && (sub.modid().isEmpty() || sub.modid().equals(modId))
                        && List.of(sub.value()).contains(FMLEnvironment.dist)) {
                    subscribers.add(c);
                }
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class for " + modId);
        ModLoadingContext.get().setActive(modId, MOD_BUS);
        try {
            mod = modClass.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("The mod's constructor failed", e.getCause());
        }
        for (Class<?> c : subscribers) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    /** Registration (blocks, items, then the other registries), setup and the client's loading events. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fireLoadingEvents() {
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            MOD_BUS.post(new RegisterEvent(registry));
        }
        MOD_BUS.post(new FMLCommonSetupEvent());
        MOD_BUS.post(new RegisterCapabilitiesEvent());
        MOD_BUS.post(new EntityAttributeCreationEvent());
        SpawnPlacementRegisterEvent spawns = new SpawnPlacementRegisterEvent();
        MOD_BUS.post(spawns);
        spawns.getPlacements().forEach((type, p) -> {
            SpawnPlacementRegisterEvent.SpawnPredicate rule = p.predicate();
            SpawnPlacements.m_21754_((EntityType) type, p.placementType(), p.heightmap(), rule::test);
        });

        Minecraft mc = Minecraft.m_91087_();
        MOD_BUS.post(new RegisterKeyMappingsEvent(KEY_MAPPINGS));
        MOD_BUS.post(new RegisterColorHandlersEvent.Item(ITEM_COLORS));
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) OVERLAYS.add(overlay.type());
        MOD_BUS.post(new RegisterGuiOverlaysEvent(OVERLAYS, modId));
        MOD_BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions(mc.m_167973_()));
        MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers(RENDERER_PROVIDERS));
        // The game builds each renderer from its provider when resources load, then the player's ones.
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.m_167973_(), mc.m_91291_());
        RENDERER_PROVIDERS.forEach((type, provider) -> RENDERERS.put(type, provider.m_174009_(context)));
        Map skins = new LinkedHashMap<>();
        skins.put("default", new PlayerRenderer(context, false));
        skins.put("slim", new PlayerRenderer(context, true));
        MOD_BUS.post(new EntityRenderersEvent.AddLayers(skins));
        MOD_BUS.post(new ModelEvent.RegisterAdditional(mc.m_91304_()));
        MOD_BUS.post(new FMLClientSetupEvent());
    }

    /** The server with the overworld and one level per dimension in the mod's data, then its start events. */
    private static void startServer() {
        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        WorldLoader.load(server, modId);
        addLevel(Level.f_46428_, DimensionType.OVERWORLD, null);
        for (String dim : dataFiles("dimension")) {
            JsonObject json = readJson("data/" + modId + "/dimension/" + dim + ".json");
            ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
            JsonObject type = readJson("data/" + typeId.m_135827_() + "/dimension_type/" + typeId.m_135815_()
                    + ".json");
            DimensionType dimensionType = new DimensionType(
                    type.has("fixed_time") ? OptionalLong.of(type.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                    type.get("has_skylight").getAsBoolean(), type.get("has_ceiling").getAsBoolean(),
                    type.get("min_y").getAsInt(), type.get("height").getAsInt());
            addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(modId, dim)), dimensionType,
                    json.getAsJsonObject("generator"));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private static void addLevel(ResourceKey<Level> key, DimensionType type, JsonObject generator) {
        ServerLevel level = new ServerLevel(server, key, type, SEED);
        WorldLoader.setUpLevel(server, level, generator);
        server.addLevel(key, level);
    }

    /** The names of the mod's data files in a folder (without .json), sorted. */
    private static List<String> dataFiles(String folder) {
        URL url = Thread.currentThread().getContextClassLoader().getResource("data/" + modId + "/" + folder);
        if (url == null) return List.of();
        try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .map(n -> n.substring(0, n.length() - 5)).sorted().toList();
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject readJson(String resource) {
        try (var in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing " + resource);
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One player joins the overworld at its spawn; the client gets a player and level that mirror it. */
    private static void logIn() {
        join(new ServerPlayer(server, server.m_129783_(), new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev"
                .getBytes(StandardCharsets.UTF_8)), "Dev")));
        StandInClient.logIn(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        collect();
    }

    private static void join(ServerPlayer joining) {
        player = joining;
        new ServerGamePacketListenerImpl(player);
        ServerLevel overworld = server.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        player.m_7678_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5, 0f, 0f);
        server.m_6846_().placeNewPlayer(player);
        overworld.addNewPlayer(player);
    }

    /**
     * The death screen's Respawn button: a new player entity takes the old one's place at the spawn
     * (its Forge persisted data kept, PlayerEvent.Clone, then PlayerRespawnEvent); the client gets a new local player.
     */
    public static ServerPlayer respawn() {
        boot();
        ServerPlayer dead = player;
        dead.m_284548_().m_143261_(dead, Entity.RemovalReason.DISCARDED);
        dead.m_142687_(Entity.RemovalReason.DISCARDED);
        server.m_6846_().remove(dead);
        join(new ServerPlayer(server, server.m_129783_(), dead.m_36316_()));
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG,
                dead.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        StandInClient.respawn(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        collect();
        return player;
    }

    // ---- the player's input (clicks go to an open screen instead, as in the game) -------------

    /** One typed line: a command runs as the player's (permission level 2), then 20 ticks. */
    public static List<String> runLine(String line) {
        boot();
        String command = line.startsWith("/") ? line.substring(1) : line;
        CommandSourceStack source = new CommandSourceStack(player, player.m_20182_(), player.m_284548_(), 2, server);
        server.getCommands().performPrefixedCommand(source, command);
        collect();
        tick(20);
        return told();
    }

    /** Runs n game ticks: the server's (its levels and their entities) then the client's. */
    public static void tick(int n) {
        boot();
        for (int i = 0; i < n && server.isRunning(); i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
            server.tickServer(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            StandInClient.tick(player);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            collect();
        }
    }

    /** What the player was told, and the screens that opened, since the last call. */
    public static List<String> told() {
        collect();
        List<String> lines = new ArrayList<>(told);
        told.clear();
        return lines;
    }

    /** Takes the server player's messages and a newly opened screen into the printed lines. */
    private static void collect() {
        if (player != null) {
            for (ServerPlayer.Told t : player.told) {
                told.add("[" + t.kind().replace("_", "") + "] " + t.text().getString());
            }
            player.told.clear();
        }
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null && screen != shownScreen) told.add("[screen] " + screen.getClass().getSimpleName());
        shownScreen = screen;
    }

    /** Presses the mapping's key for one game tick. */
    public static void pressKey(KeyMapping key) {
        pressKey(key, 1);
    }

    /**
     * The mapping's key is pressed as the keyboard does: an open screen takes it, else it is held
     * down for the ticks (the client tick handlers poll it there), then let go.
     */
    public static void pressKey(KeyMapping key, int ticks) {
        boot();
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            screen.m_7933_(key.getKey().m_84873_(), 0, 0);
            collect();
            return;
        }
        KeyMapping.m_90837_(key.getKey(), true);
        tick(ticks);
        KeyMapping.m_90837_(key.getKey(), false);
    }

    /** Right-click with the item in the hand, held for holdTicks ticks (a use whose time runs out ends by itself). */
    public static void useItem(InteractionHand hand, int holdTicks) {
        Minecraft mc = act();
        mc.f_91077_ = null;
        if (mc.f_91080_ != null || MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1,
                mc.f_91066_.f_92095_, hand))) {
            return;
        }
        use(mc.f_91074_, hand);
        use(player, hand);
        tick(holdTicks);
        if (mc.f_91074_.m_6117_()) mc.f_91074_.m_21253_();
        if (player.m_6117_()) player.m_21253_();
        collect();
    }

    /** A player's click acts on what the client shows, which has caught up with the server. */
    private static Minecraft act() {
        boot();
        StandInClient.mirror(player);
        return Minecraft.m_91087_();
    }

    private static void use(Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        if (stack.m_41619_() || user.m_36335_().m_41519_(stack.m_41720_())) return;
        InteractionResultHolder<ItemStack> result = stack.m_41682_(user.m_9236_(), user, hand);
        if (result.m_19095_() != stack) user.m_21008_(hand, result.m_19095_());
    }

    /** Right-click on a block with the main hand: the block's use on the client's level, then on the server's. */
    public static InteractionResult useOn(BlockPos pos) {
        Minecraft mc = act();
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false);
        mc.f_91077_ = hit;
        if (mc.f_91080_ != null || MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1,
                mc.f_91066_.f_92095_, InteractionHand.MAIN_HAND))) {
            return InteractionResult.PASS;
        }
        StandInClient.mirrorBlock(player.m_284548_(), pos);
        mc.f_91073_.m_8055_(pos).use(mc.f_91073_, mc.f_91074_, InteractionHand.MAIN_HAND, hit);
        InteractionResult result = player.m_284548_().m_8055_(pos).use(player.m_284548_(), player,
                InteractionHand.MAIN_HAND, hit);
        collect();
        return result;
    }

    /** Right-click on an entity with the main hand, on the server (the entity's interact, then mobInteract). */
    public static InteractionResult interact(Entity target) {
        Minecraft mc = act();
        mc.f_91077_ = null;
        if (mc.f_91080_ != null || MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1,
                mc.f_91066_.f_92095_, InteractionHand.MAIN_HAND))) {
            return InteractionResult.PASS;
        }
        InteractionResult result = player.m_36157_(target, InteractionHand.MAIN_HAND);
        collect();
        return result;
    }

    /** The attack key on an entity: the client's key event, then the player's attack (AttackEntityEvent first). */
    public static void attack(Entity target) {
        Minecraft mc = act();
        mc.f_91077_ = null;
        if (mc.f_91080_ != null || MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0,
                mc.f_91066_.f_92096_, InteractionHand.MAIN_HAND))) {
            return;
        }
        player.m_5706_(target);
        player.m_6674_(InteractionHand.MAIN_HAND);
        collect();
    }

    /** The open screen, or null. */
    public static Screen screen() {
        boot();
        return Minecraft.m_91087_().f_91080_;
    }

    public static void openScreen(Screen screen) {
        boot();
        Minecraft.m_91087_().m_91152_(screen);
        collect();
    }

    /** One frame drawn with this pose stack for the level and these graphics for the HUD and screen; returns the HUD as it ended. */
    public static ForgeGui frame(PoseStack pose, GuiGraphics graphics) {
        boot();
        ForgeGui gui = StandInClient.frame(pose, graphics);
        collect();
        return gui;
    }

    /** Clicks the open screen's button whose text (as shown on a frame) is the label; false if there is none. */
    public static boolean pressButton(String label) {
        Screen screen = screen();
        if (screen == null) return false;
        StandInClient.frame(new PoseStack(), new GuiGraphics());
        for (GuiEventListener l : List.copyOf(screen.m_6702_())) {
            if (l instanceof AbstractWidget w && w.m_6035_().getString().equals(label)) {
                boolean clicked = screen.m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0);
                collect();
                return clicked;
            }
        }
        return false;
    }

    /** Stops the server: the stopping events, the player leaves, the client logs out. */
    public static synchronized void stop() {
        if (server == null || stopped) return;
        stopped = true;
        server.m_7570_(false);
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        collect();
        if (player != null) {
            server.m_6846_().remove(player);
            StandInClient.logOut();
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }
}
