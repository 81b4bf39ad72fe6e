/*
 * Holds one player's progression state and keeps its derived values consistent. Breath is written
 * through setBreath with maxBreath as its upper end. maxBreath is rebuilt by recomputeStats from
 * faction, kill points, gourd level, rank and stats, and the setters for kill points, Upper Moon
 * status, gourd level and stats call it afterwards, as does promote. Rank is split between the
 * promotedRank the player holds and an eligibleRank computed from kill points and Upper Moon
 * status. save and load map the fields to a CompoundTag, and copyFrom reuses that round trip to
 * duplicate a whole instance.
 */
package com.quavovia.capability;

import com.quavovia.data.Breathing;
import com.quavovia.data.Faction;
import com.quavovia.data.Family;
import com.quavovia.data.SlayerRank;
import com.quavovia.data.Stat;
import com.quavovia.demon.BloodArt;
import com.quavovia.demon.DemonLogic;

import java.util.Arrays;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;

/**
 * Data tracked for each player: faction (slayer/demon), breath values, family, forms.
 */
public class SlayerData {

    public static final float BASE_MAX_BREATH = 100f;
    public static final float BASE_BREATH_REGEN = 0.2f;

    /** Highest gourd level. */
    public static final int MAX_GOURD_LEVEL = 5;

    /** Number of form slots tracked per player; indices outside this range are ignored. */
    public static final int MAX_FORMS = 16;

    private Faction faction = Faction.NONE;
    @Nullable private Family family;
    @Nullable private Breathing breathing;

    /**
     * Starts at the base value, the same as maxBreath, so a new instance begins at its cap.
     */
    private float breath = BASE_MAX_BREATH;
    private float maxBreath = BASE_MAX_BREATH;

    // Index of the selected form.
    private int selectedForm;
    // Gourd level (0..MAX_GOURD_LEVEL).
    private int gourdLevel;
    // Global cooldown end time, shared by all forms.
    private long cooldownUntil;
    // Kill points — the main measure for rank.
    private int killPoints;
    /**
     * Together with killPoints, this is the only input SlayerRank.of receives when eligibleRank is
     * computed.
     */
    private boolean upperMoonSlain;
    // Highest rank the player has been notified about.
    private int notifiedRank;

    // --- Quest state ---
    private String trainBreathing = "";
    private int trainKills;
    private int sunStage;
    private int sunProgress;
    private String artQuest = "";
    /**
     * Three counters for the current art quest. The accessors ignore indices outside 0..2, and
     * setArtQuest zeroes all of them.
     */
    private final int[] artProgress = new int[3];
    private long yokoReturnPos;
    private String yokoReturnDim = "minecraft:overworld";
    private long markActiveUntil;
    private long markCooldownUntil;
    private boolean passedSelection;
    /**
     * -1 means no trial is running. trialActive tests for a non-negative start, and clearTrial,
     * resetAll and load's fallback all restore -1.
     */
    private long trialStart = -1;
    private long trialAltar;
    private long trialReturnPos;
    private String trialReturnDim = "minecraft:overworld";
    private boolean missionActive;
    private int missionX;
    private int missionZ;
    private int missionNeeded;
    private int missionKills;
    private boolean missionSpawned;
    private long missionDeadline;
    private long missionCooldownUntil;
    private int missionKind;
    private long missionTarget;

    // --- Demon blood art state ---
    @Nullable private BloodArt bloodArt;
    private long noRegenUntil;
    // --- Return position when leaving the castle ---
    private long castleReturnPos;
    private String castleReturnDim = "minecraft:overworld";

    /** Day of the last nurse visit. -1 = none. */
    private long nurseDay = -1;

    // Last synced breath value, used to detect changes.
    private int lastSyncedBreath = Integer.MIN_VALUE;

    // --- Getters ---

    public Faction faction() { return faction; }

    @Nullable public Family family() { return family; }

    @Nullable public Breathing breathing() { return breathing; }

    public float breath() { return breath; }

    public float maxBreath() { return maxBreath; }

    public void setFaction(Faction f) { faction = f; }

    public void setFamily(@Nullable Family f) {
        family = f;
    }

    public void setBreathing(@Nullable Breathing b) {
        breathing = b;
    }

    public void setBreath(float value) {
        // Uses maxBreath as the upper end, so when both change, maxBreath has to be set first, as
        // setMaxBreath and load do.
        breath = Mth.m_14036_(value, 0f, maxBreath);
    }

    public void setMaxBreath(float value) {
        // A requested cap under 1 becomes 1. The current breath is then passed back through
        // setBreath against the new cap.
        maxBreath = Math.max(1f, value);
        setBreath(breath); // clamp to new cap
    }

    // --- Faction checks ---

    public boolean isSlayer() { return faction == Faction.SLAYER; }

    public boolean isDemon() { return faction == Faction.DEMON; }

    /** Blood art assigned to the demon. */
    @Nullable public BloodArt bloodArt() { return bloodArt; }

    public void setBloodArt(@Nullable BloodArt art) { bloodArt = art; }

    /** Game time until which regeneration is blocked; setting it only ever extends it. */
    public long noRegenUntil() { return noRegenUntil; }

    /**
     * For example, with 500 stored, setNoRegenUntil(300) leaves 500. Only resetAll lowers it back
     * to 0.
     */
    public void setNoRegenUntil(long t) { noRegenUntil = Math.max(noRegenUntil, t); }

    /** Position to return to after leaving the castle. */
    public long castleReturnPos() { return castleReturnPos; }

    public String castleReturnDim() { return castleReturnDim; }

    public void setCastleReturn(String dim, long pos) { castleReturnDim = dim; castleReturnPos = pos; }

    public int selectedForm() { return selectedForm; }

    /**
     * Negative indices become 0, but no upper bound applies here. The per-form lookups treat
     * indices at or above MAX_FORMS as empty.
     */
    public void setSelectedForm(int form) { selectedForm = Math.max(0, form); }

    public int gourdLevel() { return gourdLevel; }

    /** Progress towards the next gourd level. */
    public int gourdProgress() { return gourdProgress; }

    /**
     * Kept non-negative by its setter and by load, and reset to 0 by resetAll.
     */
    private int gourdProgress;
    public void setGourdProgress(int p) { gourdProgress = Math.max(0, p); }

    public void setGourdLevel(int level) {
        // A level change shifts the cap bonus by 10 per level and, at MAX_GOURD_LEVEL, turns on
        // constant concentration, so the stats are rebuilt.
        gourdLevel = Mth.m_14045_(level, 0, MAX_GOURD_LEVEL);
        recomputeStats();
    }

    /** Number of uses of the form at that index. */
    private int[] formUses = new int[MAX_FORMS];

    /**
     * Out-of-range indices read as 0, and addFormUse and setFormUses ignore them, so callers need
     * no bounds check.
     */
    public int formUses(int form) {
        return form >= 0 && form < MAX_FORMS ? formUses[form] : 0;
    }

    public void addFormUse(int form) {
        if (form >= 0 && form < MAX_FORMS) formUses[form]++;
    }

    public void setFormUses(int form, int count) {
        if (form >= 0 && form < MAX_FORMS) formUses[form] = Math.max(0, count);
    }

    public long cooldownUntil() { return cooldownUntil; }

    public void setCooldownUntil(long gameTime) {
        cooldownUntil = gameTime;
        // Setting the global cooldown to 0 also discards every per-form cooldown. Any other value
        // leaves the per-form cooldowns untouched.
        if (gameTime == 0L) {
            formCooldowns = new long[MAX_FORMS];
        }
    }

    // Per-form cooldown end times, indexed like formUses.
    private long[] formCooldowns = new long[MAX_FORMS];

    public long formCooldown(int form) {
        return form >= 0 && form < MAX_FORMS ? formCooldowns[form] : 0L;
    }

    public void setFormCooldown(int form, long gameTime) {
        if (form >= 0 && form < MAX_FORMS) formCooldowns[form] = gameTime;
    }

    /** Time when this form is ready: the later of its own cooldown and the global cooldown. */
    public long readyAt(int form) {
        // Example: with the global cooldown at 200 and the form's at 350, the form is ready at
        // 350. With the global cooldown at 400, it is ready at 400.
        return Math.max(cooldownUntil, formCooldown(form));
    }

    public int killPoints() { return killPoints; }

    public boolean upperMoonSlain() { return upperMoonSlain; }

    /**
     * Unlike earnKillPoints, this forces promotedRank to match the new eligible rank, up or down,
     * before the cap is recomputed.
     */
    public void setKillPoints(int points) {
        killPoints = Math.max(0, points);
        syncPromoted();
        recomputeStats();
    }

    public void setUpperMoonSlain(boolean slain) {
        upperMoonSlain = slain;
        syncPromoted();
        recomputeStats();
    }

    /** Adds kill points (never below zero) without promoting. */
    public void earnKillPoints(int add) {
        // Example: 10 points plus -15 gives 0. promotedRank is not touched, so rank() keeps
        // reporting the lower of the promoted and eligible ranks until promote is called.
        killPoints = Math.max(0, killPoints + add);
        recomputeStats();
    }

    /** Marks an Upper Moon as slain. */
    public void earnUpperMoon() {
        // Only sets the flag. As with earnKillPoints, any promotion waits for promote.
        upperMoonSlain = true;
        recomputeStats();
    }

    /** Sets the promoted rank to the eligible rank and raises the notified rank if needed. */
    private void syncPromoted() {
        // Unlike promote, this can lower promotedRank when kill points drop. notifiedRank only
        // ever rises here.
        promotedRank = eligibleRank().ordinal();
        notifiedRank = Math.max(notifiedRank, promotedRank);
    }

    /** Rank the player has been promoted to. */
    private int promotedRank;

    public SlayerRank rank() {
        SlayerRank eligible = eligibleRank();
        // Returns the lower of the eligible and promoted ranks. Eligible ordinal 3 with promoted 1
        // gives byIndex(1), while eligible 1 with promoted 3 (after points were lost) gives the
        // eligible rank.
        return eligible.ordinal() <= promotedRank ? eligible : SlayerRank.byIndex(promotedRank);
    }

    /** Highest rank the kill points and Upper Moon status qualify for. */
    public SlayerRank eligibleRank() {
        return SlayerRank.of(killPoints, upperMoonSlain);
    }

    /** Whether the eligible rank is above the promoted rank. */
    public boolean canPromote() {
        return eligibleRank().ordinal() > promotedRank;
    }

    /** Promotes to the eligible rank. Returns whether a promotion happened. */
    public boolean promote() {
        // Moves only upward. If the eligible rank is not above promotedRank, nothing changes and
        // false is returned.
        if (!canPromote()) return false;
        promotedRank = eligibleRank().ordinal();
        notifiedRank = Math.max(notifiedRank, promotedRank);
        recomputeStats();
        return true;
    }

    /** Highest rank the player has been notified about. */
    public int notifiedRank() { return notifiedRank; }

    // --- Quest state accessors ---
    public String trainBreathing() { return trainBreathing; }
    public int trainKills() { return trainKills; }
    /**
     * A null breathing id is stored as an empty string, so this setter never leaves trainBreathing
     * null.
     */
    public void setTraining(String breathingId, int kills) { trainBreathing = breathingId == null ? "" : breathingId; trainKills = kills; }
    public String artQuest() { return artQuest; }
    public int artProgress(int i) { return i >= 0 && i < artProgress.length ? artProgress[i] : 0; }
    /**
     * Starting a new art quest zeroes all three progress counters, and a null id becomes an empty
     * string.
     */
    public void setArtQuest(String questId) { artQuest = questId == null ? "" : questId; Arrays.fill(artProgress, 0); }
    public void setArtProgress(int i, int v) { if (i >= 0 && i < artProgress.length) artProgress[i] = v; }
    public int sunStage() { return sunStage; }
    public int sunProgress() { return sunProgress; }
    public void setSunQuest(int stage, int progress) { sunStage = stage; sunProgress = progress; }
    public long yokoReturnPos() { return yokoReturnPos; }
    public String yokoReturnDim() { return yokoReturnDim; }
    public void setYokoReturn(String dim, long pos) { yokoReturnDim = dim; yokoReturnPos = pos; }
    /**
     * Assigns directly, whereas syncPromoted and promote only ever raise the notified rank.
     */
    public void setNotifiedRank(int v) { notifiedRank = v; }
    public long markActiveUntil() { return markActiveUntil; }
    public long markCooldownUntil() { return markCooldownUntil; }
    public void setMark(long activeUntil, long cooldownUntil) { markActiveUntil = activeUntil; markCooldownUntil = cooldownUntil; }
    public boolean passedSelection() { return passedSelection; }
    public void setPassedSelection(boolean v) { passedSelection = v; }
    public boolean trialActive() { return trialStart >= 0; }
    public long trialStart() { return trialStart; }
    public long trialAltar() { return trialAltar; }
    public void startTrial(long now, long arenaCenter) { trialStart = now; trialAltar = arenaCenter; }
    public long trialReturnPos() { return trialReturnPos; }
    public String trialReturnDim() { return trialReturnDim; }
    public void setTrialReturn(String dim, long pos) { trialReturnDim = dim; trialReturnPos = pos; }
    public void clearTrial() { trialStart = -1; }

    // --- Missions ---
    public boolean missionActive() { return missionActive; }
    public int missionX() { return missionX; }
    public int missionZ() { return missionZ; }
    public int missionNeeded() { return missionNeeded; }
    public int missionKills() { return missionKills; }
    public boolean missionSpawned() { return missionSpawned; }
    public long missionDeadline() { return missionDeadline; }
    public long missionCooldownUntil() { return missionCooldownUntil; }
    public void startMission(int x, int z, int needed, long deadline) {
        missionActive = true; missionX = x; missionZ = z; missionNeeded = needed;
        // Resets kills, kind, target and the spawned flag. setMissionKind therefore has to be
        // called after startMission, or its values are overwritten with 0.
        missionKills = 0; missionKind = 0; missionTarget = 0L; missionSpawned = false; missionDeadline = deadline;
    }
    public void setMissionSpawned(boolean v) { missionSpawned = v; }
    public int missionKind() { return missionKind; }
    public long missionTarget() { return missionTarget; }
    public void setMissionKind(int kind, long target) { missionKind = kind; missionTarget = target; }
    public void addMissionKill() { missionKills++; }
    /**
     * Clears the active and spawned flags and stores the cooldown. Coordinates, counts, kind and
     * target keep their values.
     */
    public void endMission(long cooldownUntil) { missionActive = false; missionSpawned = false; missionCooldownUntil = cooldownUntil; }

    public long nurseDay() { return nurseDay; }
    public void setNurseDay(long day) { nurseDay = day; }

    // --- Bonuses ---

    public boolean hasConstantConcentration() {
        // True only at the top gourd level. It doubles the base regen in breathRegen and adds 50
        // to the cap in recomputeStats.
        return gourdLevel >= MAX_GOURD_LEVEL;
    }

    /** Breath regeneration rate. */
    public float breathRegen() {
        // Example: gourd level 5 with a BREATH stat of 12 (level 2) gives 0.2 × 2 + 2/20 = 0.5.
        // Without concentration the same stat gives 0.3.
        return BASE_BREATH_REGEN * (hasConstantConcentration() ? 2 : 1) + statLevel(Stat.BREATH) / 20f;
    }

    // --- Stats ---
    private int[] stats = new int[Stat.values().length];   // 0..30 per stat
    private int statPoints;                                 // unspent points
    private int statKills;                                  // kills counted towards stat points

    public int stat(Stat s) { return stats[s.ordinal()]; }

    /**
     * Integer division groups stat values into levels of five, so the 0..30 range maps to levels
     * 0..6. For example, 14 gives level 2.
     */
    public int statLevel(Stat s) { return stats[s.ordinal()] / 5; }

    /**
     * A stat change can move the BREATH level, so the cap is rebuilt.
     */
    public void setStat(Stat s, int v) { stats[s.ordinal()] = Mth.m_14045_(v, 0, 30); recomputeStats(); }

    public int statPoints() { return statPoints; }
    public void setStatPoints(int v) { statPoints = Math.max(0, v); }

    public int statKills() { return statKills; }
    public void setStatKills(int v) { statKills = Math.max(0, v); }

    /** Total points spent on stats. */
    public int spentStatPoints() {
        int n = 0;
        // Sums the raw stat values, not their levels, so with each stat in 0..30 the total is at
        // most 30 times the number of Stat values.
        for (int v : stats) n += v;
        return n;
    }

    /** Recalculates the max breath (blood for demons) from gourd level, rank and stats. */
    public void recomputeStats() {
        // Example: a BREATH stat of 12 gives level 2 and a bonus of 20.
        float breathBonus = statLevel(Stat.BREATH) * 10f;
        // Demons take their base from DemonLogic.maxBlood(killPoints) and ignore gourd level and
        // rank. Every other faction, NONE included, uses the sum below: gourd 5, rank ordinal 2
        // and BREATH stat 12 give 100 + 50 + 50 + 10 + 20 = 230.
        if (isDemon()) {
            setMaxBreath(DemonLogic.maxBlood(killPoints) + breathBonus);
        } else {
            // base + gourd level + constant concentration + rank + stats
            setMaxBreath(BASE_MAX_BREATH + gourdLevel * 10f
                    + (hasConstantConcentration() ? 50f : 0f)
                    + rank().ordinal() * 5f + breathBonus);
        }
    }

    // --- Behavior ---

    /** Takes breath/blood for a move. Returns false if insufficient. */
    public boolean consumeBreath(float amount) {
        // Example: with 30 breath, a cost of 40 returns false and leaves 30, while a cost of 25
        // leaves 5.
        if (breath < amount) return false;
        breath -= amount;
        return true;
    }

    /**
     * Routed through setBreath so that maxBreath applies to the result.
     */
    public void regen(float amount) { setBreath(breath + amount); }

    /** Whether the whole-number breath changed since the last sync. */
    public boolean needsSync() {
        // Compares truncated whole numbers, so 57.9 and 57.1 both count as 57 and fractional regen
        // alone does not ask for a sync. The Integer.MIN_VALUE start makes the first check true.
        return (int) breath != lastSyncedBreath;
    }

    public void markSynced() { lastSyncedBreath = (int) breath; }

    /** Resets the progression state to the initial values. */
    public void resetAll() {
        // maxBreath and breath are assigned directly rather than through the setters, so
        // recomputeStats does not run here.
        faction = Faction.NONE;
        family = null;
        breathing = null;
        maxBreath = BASE_MAX_BREATH;
        breath = BASE_MAX_BREATH;
        selectedForm = 0;
        gourdLevel = 0;
        gourdProgress = 0;
        // formUses, formCooldowns and stats are replaced with fresh arrays, while artProgress,
        // which is final, is zero-filled in place.
        formUses = new int[MAX_FORMS];
        cooldownUntil = 0L;
        formCooldowns = new long[MAX_FORMS];
        killPoints = 0;
        upperMoonSlain = false;
        promotedRank = 0;
        notifiedRank = 0;
        trainBreathing = "";
        trainKills = 0;
        sunStage = 0;
        sunProgress = 0;
        artQuest = "";
        Arrays.fill(artProgress, 0);
        markActiveUntil = 0;
        markCooldownUntil = 0;
        passedSelection = false;
        trialStart = -1;
        missionActive = false;
        missionSpawned = false;
        missionCooldownUntil = 0;
        nurseDay = -1;
        bloodArt = null;
        noRegenUntil = 0;
        stats = new int[Stat.values().length];
        statPoints = 0;
        statKills = 0;
    }

    // --- NBT ---

    public CompoundTag save() {
        // The Family, Breathing and BloodArt keys are written only when those values are set.
        // Every other field always gets a key, including MaxBreath, which load later rebuilds.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Faction", faction.id());
        if (family != null) tag.m_128359_("Family", family.id());
        if (breathing != null) tag.m_128359_("Breathing", breathing.id());
        tag.m_128350_("Breath", breath);
        tag.m_128350_("MaxBreath", maxBreath);
        tag.m_128405_("SelectedForm", selectedForm);
        tag.m_128405_("GourdLevel", gourdLevel);
        tag.m_128405_("GourdProgress", gourdProgress);
        tag.m_128385_("FormUses", formUses);
        tag.m_128356_("CooldownUntil", cooldownUntil);
        tag.m_128388_("FormCooldowns", formCooldowns);
        tag.m_128405_("KillPoints", killPoints);
        tag.m_128379_("UpperMoonSlain", upperMoonSlain);
        tag.m_128405_("PromotedRank", promotedRank);
        tag.m_128405_("NotifiedRank", notifiedRank);
        tag.m_128359_("TrainBreathing", trainBreathing);
        tag.m_128405_("TrainKills", trainKills);
        tag.m_128405_("SunStage", sunStage);
        tag.m_128405_("SunProgress", sunProgress);
        tag.m_128359_("ArtQuest", artQuest);
        tag.m_128385_("ArtProgress", artProgress.clone());
        tag.m_128356_("YokoReturnPos", yokoReturnPos);
        tag.m_128359_("YokoReturnDim", yokoReturnDim);
        tag.m_128356_("MarkActiveUntil", markActiveUntil);
        tag.m_128356_("MarkCooldownUntil", markCooldownUntil);
        tag.m_128379_("PassedSelection", passedSelection);
        tag.m_128356_("TrialStart", trialStart);
        tag.m_128356_("TrialAltar", trialAltar);
        tag.m_128356_("TrialReturnPos", trialReturnPos);
        tag.m_128359_("TrialReturnDim", trialReturnDim);
        tag.m_128379_("MissionActive", missionActive);
        tag.m_128405_("MissionX", missionX);
        tag.m_128405_("MissionZ", missionZ);
        tag.m_128405_("MissionNeeded", missionNeeded);
        tag.m_128405_("MissionKills", missionKills);
        tag.m_128379_("MissionSpawned", missionSpawned);
        tag.m_128356_("MissionDeadline", missionDeadline);
        tag.m_128356_("MissionCooldown", missionCooldownUntil);
        tag.m_128405_("MissionKind", missionKind);
        tag.m_128356_("MissionTarget", missionTarget);
        tag.m_128356_("NurseDay", nurseDay);
        if (bloodArt != null) tag.m_128359_("BloodArt", bloodArt.id());
        tag.m_128356_("NoRegenUntil", noRegenUntil);
        tag.m_128356_("CastleReturnPos", castleReturnPos);
        tag.m_128359_("CastleReturnDim", castleReturnDim);
        tag.m_128385_("Stats", stats);
        tag.m_128405_("StatPoints", statPoints);
        tag.m_128405_("StatKills", statKills);
        return tag;
    }

    public void load(CompoundTag tag) {
        // Order matters here: every input of recomputeStats (faction, gourd level, kill points,
        // Upper Moon status, promoted rank and stats) is loaded before it runs, and breath is read
        // last so it is bounded by the rebuilt cap.
        faction = Faction.byId(tag.m_128461_("Faction"));
        family = Family.byId(tag.m_128461_("Family"));
        breathing = Breathing.byId(tag.m_128461_("Breathing"));
        // Restored here; recomputeStats below recalculates it.
        maxBreath = tag.m_128441_("MaxBreath") ? Math.max(1f, tag.m_128457_("MaxBreath")) : BASE_MAX_BREATH;
        selectedForm = Math.max(0, tag.m_128451_("SelectedForm"));
        gourdLevel = Mth.m_14045_(tag.m_128451_("GourdLevel"), 0, MAX_GOURD_LEVEL);
        gourdProgress = Math.max(0, tag.m_128451_("GourdProgress"));
        formUses = new int[MAX_FORMS];
        int[] saved = tag.m_128465_("FormUses");
        // Copies at most MAX_FORMS entries. A shorter saved array, for example one 10 long, leaves
        // indices 10..15 at 0, and a longer one is cut off. FormCooldowns below follows the same
        // rule.
        System.arraycopy(saved, 0, formUses, 0, Math.min(saved.length, MAX_FORMS));
        cooldownUntil = tag.m_128454_("CooldownUntil");
        formCooldowns = new long[MAX_FORMS];
        long[] savedCd = tag.m_128467_("FormCooldowns");
        System.arraycopy(savedCd, 0, formCooldowns, 0, Math.min(savedCd.length, MAX_FORMS));
        killPoints = Math.max(0, tag.m_128451_("KillPoints"));
        upperMoonSlain = tag.m_128471_("UpperMoonSlain");
        trainBreathing = tag.m_128461_("TrainBreathing");
        trainKills = tag.m_128451_("TrainKills");
        sunStage = tag.m_128451_("SunStage");
        sunProgress = tag.m_128451_("SunProgress");
        artQuest = tag.m_128461_("ArtQuest");
        Arrays.fill(artProgress, 0);
        int[] ap = tag.m_128465_("ArtProgress");
        for (int i = 0; i < Math.min(ap.length, artProgress.length); i++) artProgress[i] = ap[i];
        yokoReturnPos = tag.m_128454_("YokoReturnPos");
        yokoReturnDim = tag.m_128441_("YokoReturnDim") ? tag.m_128461_("YokoReturnDim") : "minecraft:overworld";
        // In the other branch, promotedRank is derived from the loaded kill points and Upper Moon
        // status, and notifiedRank is set equal to it.
        if (tag.m_128441_("PromotedRank")) {
            promotedRank = tag.m_128451_("PromotedRank");
            notifiedRank = tag.m_128451_("NotifiedRank");
        } else {
            promotedRank = SlayerRank.of(killPoints, upperMoonSlain).ordinal();
            notifiedRank = promotedRank;
        }
        markActiveUntil = tag.m_128454_("MarkActiveUntil");
        markCooldownUntil = tag.m_128454_("MarkCooldownUntil");
        passedSelection = tag.m_128471_("PassedSelection");
        // When the TrialStart check fails, -1 is used, which matches the no-trial value.
        trialStart = tag.m_128441_("TrialStart") ? tag.m_128454_("TrialStart") : -1;
        trialAltar = tag.m_128454_("TrialAltar");
        trialReturnPos = tag.m_128454_("TrialReturnPos");
        trialReturnDim = tag.m_128441_("TrialReturnDim") ? tag.m_128461_("TrialReturnDim") : "minecraft:overworld";
        missionActive = tag.m_128471_("MissionActive");
        missionX = tag.m_128451_("MissionX");
        missionZ = tag.m_128451_("MissionZ");
        missionNeeded = tag.m_128451_("MissionNeeded");
        missionKills = tag.m_128451_("MissionKills");
        missionSpawned = tag.m_128471_("MissionSpawned");
        missionDeadline = tag.m_128454_("MissionDeadline");
        missionCooldownUntil = tag.m_128454_("MissionCooldown");
        missionKind = tag.m_128451_("MissionKind");
        missionTarget = tag.m_128454_("MissionTarget");
        nurseDay = tag.m_128441_("NurseDay") ? tag.m_128454_("NurseDay") : -1;
        bloodArt = BloodArt.byId(tag.m_128461_("BloodArt"));
        noRegenUntil = tag.m_128454_("NoRegenUntil");
        castleReturnPos = tag.m_128454_("CastleReturnPos");
        castleReturnDim = tag.m_128441_("CastleReturnDim") ? tag.m_128461_("CastleReturnDim") : "minecraft:overworld";
        stats = new int[Stat.values().length];
        int[] savedStats = tag.m_128465_("Stats");
        // Each saved stat passes through the same 0..30 bound as setStat, and entries beyond
        // Stat.values().length are dropped.
        for (int i = 0; i < Math.min(savedStats.length, stats.length); i++) stats[i] = Mth.m_14045_(savedStats[i], 0, 30);
        statPoints = Math.max(0, tag.m_128451_("StatPoints"));
        statKills = Math.max(0, tag.m_128451_("StatKills"));
        recomputeStats();
        // Missing breath defaults to the full cap.
        breath = tag.m_128441_("Breath") ? Mth.m_14036_(tag.m_128457_("Breath"), 0f, maxBreath) : maxBreath;
        lastSyncedBreath = Integer.MIN_VALUE; // force a sync
    }

    /**
     * serializeNBT and deserializeNBT simply delegate to save and load.
     */
    public CompoundTag serializeNBT() { return save(); }

    public void deserializeNBT(CompoundTag tag) { load(tag); }

    public void copyFrom(SlayerData other) {
        // Copies by saving other and loading the result. Every saved field transfers, derived
        // values are rebuilt by load, and the next needsSync check returns true.
        load(other.save());
    }
}
