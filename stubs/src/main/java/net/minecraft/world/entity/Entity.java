// Plain stand-in for net.minecraft.world.entity.Entity, written for this project.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID uuid;
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private boolean onGround;
    private boolean shiftKeyDown;
    private boolean noGravity;
    private Component customName;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private boolean capsValid = true;
    private final Set<ServerPlayer> seenBy = new LinkedHashSet<>();
    public boolean f_19794_;
    public boolean f_19862_;
    public boolean f_146808_;
    public float f_19789_;
    public boolean f_19864_;
    public int f_19797_;
    public int tickCount;
    public int f_19802_;
    public final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
    }

    protected void m_8097_() {}

    protected void m_7378_(CompoundTag tag) {}

    protected void m_7380_(CompoundTag tag) {}

    // -- identity --------------------------------------------------------------

    public EntityType<?> m_6095_() { return type; }
    public EntityType<?> getType() { return m_6095_(); }
    public int m_19879_() { return id; }
    public int getId() { return m_19879_(); }
    /** The client's copy of an entity takes the server's id and UUID. */
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData m_20088_() { return f_19804_; }

    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    public void m_284127_(Level level) { this.level = level; }

    public RandomSource m_217043_() { return f_19796_; }

    public DamageSources m_269291_() { return level.m_269111_(); }

    // -- names -----------------------------------------------------------------

    public Component m_7755_() {
        return customName != null ? customName : m_6095_().m_20676_();
    }
    public Component getName() { return m_7755_(); }
    public Component m_5446_() { return m_7755_(); }
    public void m_6593_(Component name) { this.customName = name; }
    /**
     * Ignores its argument here; the game keeps whether the custom name is shown in the entity's
     * synced data.
     */
    public void m_20340_(boolean visible) {}

    /** Messages to a plain entity go nowhere; ServerPlayer keeps them. */
    public void m_213846_(Component message) {}

    // -- position, rotation, motion -------------------------------------------

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public Vec3 m_20318_(float partial) {
        return new Vec3(f_19854_ + (x - f_19854_) * partial, f_19855_ + (y - f_19855_) * partial,
                f_19856_ + (z - f_19856_) * partial);
    }
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
    public BlockPos blockPosition() { return m_20183_(); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
    }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_6027_(x, y, z); }
    public void teleportTo(double x, double y, double z) { m_6021_(x, y, z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }

    /** Random teleport: drops to the first floor below the spot; refuses an unloaded spot, no floor or a blocked one. */
    public boolean m_20984_(double x, double y, double z, boolean particles) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (!level.m_46805_(pos)) return false;
        while (pos.m_123342_() > level.getMinBuildHeight() && !level.m_8055_(pos.m_7495_()).isSolid()) pos = pos.m_7495_();
        if (!level.m_8055_(pos.m_7495_()).isSolid()) return false;
        double ox = this.x, oy = this.y, oz = this.z;
        m_6021_(x, pos.m_123342_(), z);
        // Refuses only a colliding box; the game also refuses a destination whose box holds any
        // liquid.
        if (level.m_45756_(this, m_20191_())) return true;
        m_6021_(ox, oy, oz);
        return false;
    }

    /**
     * Teleports within the level, or into another one: there a copy of this entity (its saved data)
     * takes its place and this one is removed, as the game does.
     */
    public boolean m_264318_(ServerLevel to, double x, double y, double z, Set<RelativeMovement> relative,
                             float yRot, float xRot) {
        if (to == level) {
            m_7678_(x, y, z, yRot, xRot);
            return true;
        }
        Entity copy = type.m_20615_(to);
        if (copy == null) {
            return false;
        }
        copy.m_20258_(m_20240_(new CompoundTag()));
        copy.m_7678_(x, y, z, yRot, xRot);
        m_142467_(RemovalReason.CHANGED_DIMENSION);
        to.addDuringTeleport(copy);
        return true;
    }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public float getYRot() { return m_146908_(); }
    public float getXRot() { return m_146909_(); }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Clamps to -90..90; the game's setter stores any finite pitch as given.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public void m_5616_(float yHeadRot) {}

    /**
     * Ignores the partial tick and uses the current angles; the game interpolates pitch and yaw
     * from the previous tick.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public Vec3 m_20154_() { return m_20252_(1.0f); }
    public Vec3 getLookAngle() { return m_20154_(); }

    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }

    public boolean m_20096_() { return onGround; }

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }

    // -- size -------------------------------------------------------------------

    public float m_20205_() { return type.m_20678_(); }
    public float m_20206_() { return type.m_20679_(); }
    public float m_20192_() { return m_20206_() * 0.85f; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public float m_20270_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    // -- flags ------------------------------------------------------------------

    public boolean m_6084_() { return !m_213877_(); }
    /**
     * Plays nothing here; the game plays the sound at the entity unless it is silent.
     */
    public void m_5496_(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {}
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) { m_5496_(sound, volume, pitch); }
    /**
     * Always false here; the game reads an invisibility flag from the synced data.
     */
    public boolean m_20145_() { return false; }
    public boolean isInvisible() { return m_20145_(); }
    public boolean m_5833_() { return false; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    /** In water: the block at its feet holds a fluid (water is the only one here). */
    public boolean m_20069_() { return !level.m_8055_(m_20183_()).m_60819_().m_76178_(); }
    /** In water, or in the rain falling on its block. */
    public boolean m_20071_() { return m_20069_() || level.m_46758_(m_20183_()); }
    public boolean m_6094_() { return false; }
    public boolean m_5825_() { return type.m_20672_(); }
    public boolean m_6063_() { return true; }

    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    /**
     * Takes the larger of the current ticks and seconds × 20, with no fire protection reduction,
     * which the game applies to living entities.
     */
    public void m_20254_(int seconds) { m_7311_(Math.max(remainingFireTicks, seconds * 20)); }
    public void m_7311_(int ticks) { this.remainingFireTicks = ticks; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20095_() { this.remainingFireTicks = 0; }

    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; }
    public int m_146891_() { return 140; }
    public boolean m_146890_() { return ticksFrozen >= m_146891_(); }
    public boolean isFullyFrozen() { return m_146890_(); }

    public int m_20146_() { return airSupply; }
    public void m_20301_(int air) { this.airSupply = air; }

    // -- removal ----------------------------------------------------------------

    public boolean m_213877_() { return removalReason != null; }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public void m_142687_(RemovalReason reason) { m_142467_(reason); }
    /**
     * Besides keeping the first reason, this re-runs trackPlayers, which finds no players once
     * removed and so calls m_6452_ for each viewer; in the game the server's chunk map stops
     * tracking instead.
     */
    public void m_142467_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        trackPlayers();
        invalidateCaps();
    }

    // -- damage -----------------------------------------------------------------

    public boolean m_6673_(DamageSource source) {
        return m_213877_();
    }

    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }

    public void m_147240_(double strength, double x, double z) {}

    public boolean m_7327_(Entity target) { return false; }

    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {}

    /**
     * Ignores state and motion and only clears the fall distance; the game also stores the motion
     * as a multiplier that slows the next move.
     */
    public void m_7601_(net.minecraft.world.level.block.state.BlockState state, Vec3 motion) {
        f_19789_ = 0;
    }

    // -- players that see this entity (within its type's tracking range) -----------

    public void m_6457_(ServerPlayer player) {}

    public void m_6452_(ServerPlayer player) {}

    /**
     * Viewers are players within the type's tracking range × 16 blocks, so a range of 5 gives 80
     * blocks; the game tracks through the server's chunk map and also caps the range by view
     * distance.
     */
    private void trackPlayers() {
        double range = type.trackingRange() * 16.0;
        Set<ServerPlayer> now = new LinkedHashSet<>();
        if (!m_213877_() && level instanceof ServerLevel sl) {
            for (ServerPlayer p : sl.m_6907_()) {
                if (p != this && m_20280_(p) <= range * range) now.add(p);
            }
        }
        for (ServerPlayer p : List.copyOf(seenBy)) {
            if (!now.contains(p)) {
                seenBy.remove(p);
                m_6452_(p);
            }
        }
        for (ServerPlayer p : now) {
            if (seenBy.add(p)) m_6457_(p);
        }
    }

    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player,
                                                        net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** Called when the entity kills another. */
    public boolean m_5993_(Entity killed, int score, DamageSource source) { return true; }

    // -- tick -------------------------------------------------------------------

    public void m_8119_() { m_6075_(); }
    public void tick() { m_8119_(); }

    /**
     * Only saves the previous position and rotation, burns and counts ticks: fire goes down by one
     * per tick even for fire-immune types, which lose four per tick in the game, and contact with
     * water does not put it out as it does in the game.
     */
    public void m_6075_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (remainingFireTicks > 0) {
            if (!level.f_46443_ && remainingFireTicks % 20 == 0 && !m_5825_()) {
                m_6469_(m_269291_().m_269387_(), 1.0f);
            }
            remainingFireTicks--;
        }
        f_19797_++;
        tickCount = f_19797_;
        if (!level.f_46443_) {
            trackPlayers();
        }
    }

    /** Plain motion: gravity, drag, and a stop on the first solid block below. */
    protected void moveByMotion() {
        Vec3 m = deltaMovement;
        if (!noGravity && !onGround) {
            m = m.m_82520_(0, -0.08, 0);
        }
        if (m.m_82556_() < 1.0E-7) {
            deltaMovement = Vec3.f_82478_;
            return;
        }
        double nx = x + m.f_82479_, ny = y + m.f_82480_, nz = z + m.f_82481_;
        boolean landed = false;
        if (m.f_82480_ <= 0 && !f_19794_) {
            int bx = (int) Math.floor(nx), bz = (int) Math.floor(nz);
            for (int by = (int) Math.floor(y - 1.0E-3); by >= (int) Math.floor(ny - 1.0E-3) && !landed; by--) {
                if (level.m_8055_(new BlockPos(bx, by, bz)).isSolid()) {
                    ny = by + 1;
                    landed = true;
                }
            }
        }
        if (m.f_82480_ < 0) {
            f_19789_ -= (float) m.f_82480_;
        }
        m_6034_(nx, ny, nz);
        onGround = landed;
        if (landed) {
            f_19789_ = 0;
            m = new Vec3(m.f_82479_ * 0.546, 0, m.f_82481_ * 0.546);
        } else {
            m = m.m_82542_(0.91, 0.98, 0.91);
        }
        deltaMovement = m;
    }

    // -- drops ------------------------------------------------------------------

    public ItemEntity m_19983_(ItemStack stack) { return m_5552_(stack, 0.0f); }

    /**
     * Sets no pickup delay on the dropped item, where the game gives it the default delay of 10
     * ticks.
     */
    public ItemEntity m_5552_(ItemStack stack, float yOffset) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.m_7967_(item);
        return item;
    }

    // -- persistent data and saving ---------------------------------------------

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /**
     * Saves position, motion and rotation as separate scalar keys; the game writes them as the
     * list tags Pos, Motion and Rotation, so this format does not match saved game data.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128376_("Fire", (short) remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        if (noGravity) tag.m_128379_("NoGravity", true);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"),
                tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        f_19789_ = tag.m_128457_("FallDistance");
        remainingFireTicks = tag.m_128448_("Fire");
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }
    public void load(CompoundTag tag) { m_20258_(tag); }

    // -- capabilities -------------------------------------------------------------

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capsValid) {
            return LazyOptional.empty();
        }
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) {
                return found;
            }
        }
        return LazyOptional.empty();
    }

    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }

    public void invalidateCaps() { capsValid = false; }

    public void reviveCaps() { capsValid = true; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private CompoundTag serializeCaps() {
        CompoundTag out = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            if (e.getValue() instanceof INBTSerializable s) {
                out.m_128365_(e.getKey().toString(), s.serializeNBT());
            }
        }
        return out.m_128456_() ? null : out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deserializeCaps(CompoundTag tag) {
        for (Map.Entry<ResourceLocation, ICapabilityProvider> e : capabilities.entrySet()) {
            String key = e.getKey().toString();
            if (e.getValue() instanceof INBTSerializable s && tag.m_128441_(key)) {
                s.deserializeNBT(tag.m_128423_(key));
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_7755_().getString() + " " + x + ", " + y + ", " + z + "]";
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION;

    }
}
