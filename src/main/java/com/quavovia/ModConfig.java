package com.quavovia;

import net.minecraft.util.RandomSource;
import net.minecraftforge.common.ForgeConfigSpec;

/** 야생 스폰·구조물 밀도 확률(퍼센트)과 바닐라 몬스터 자연 스폰 설정.
 *  설정이 로드되지 않았거나 읽을 수 없으면 기본값을 쓴다. */
public final class ModConfig {

    /**
     * SPEC is built once in the static initializer. get() returns the caller's default until Forge
     * reports the spec as loaded.
     */
    public static final ForgeConfigSpec SPEC;

    // --- 야생 개체 스폰 확률 ---
    public static final ForgeConfigSpec.IntValue WILD_LOWER_MOON;   // 밤에 나타나는 하현·강한 야생 혈귀   (기본 100%)
    /**
     * Capped at 100 in the spec, so natural demon spawns can only be reduced, never raised.
     */
    public static final ForgeConfigSpec.IntValue WILD_DEMON;        // 일반 혈귀의 자연 스폰 (100 이하로만 줄임) (기본 100%)
    /**
     * Unlike WILD_DEMON, the spec allows up to 300 here, as it does for WILD_LOWER_MOON.
     */
    public static final ForgeConfigSpec.IntValue HEROES;            // 탄지로 일행·주    (100 초과 = 그 몇 배)
    public static final ForgeConfigSpec.IntValue RUI_HOUSE;         // 거미 산 안에 루이+집 들어설 확률(퍼센트). 기본 40%

    // --- 구조물 생성 확률 ---
    // 100 = 지금처럼 빈도. 이 값 아래로 내릴 때만 척박해지고, 100 초과로는 안 올라감
    public static final ForgeConfigSpec.IntValue TRAIN, SPIDER_MOUNTAIN, DRUM_MANSION, SMITH_VILLAGE,
            YUUKAKU, BUTTERFLY, UBUYASHIKI, FISHING, TRAINING, OLD_TRAINING, HAKUJI, PARADISE, SLUM;

    // --- 바닐라 몬스터 (스포너·명령어 제외, 자연 스폰만) ---
    public static final ForgeConfigSpec.BooleanValue VANILLA_MONSTERS;        // 켜짐/꺼짐
    public static final ForgeConfigSpec.IntValue VANILLA_MONSTER_PERCENT;     // 켜 둘 때의 등장량(퍼센트)

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("\uc57c\uc0dd \ub4f1\uc7a5 \ud655\ub960 (%) \u2014 100 \uc774 \uae30\ubcf8, 200 \uc774\uba74 \ub450 \ubc30").push("spawns");
        WILD_LOWER_MOON = b.comment("\ubc24\uc5d0 \ub098\ud0c0\ub098\ub294 \ud558\ud604\u00b7\uac15\ud55c \uc57c\uc0dd \ud608\uadc0").defineInRange("wildLowerMoon", 100, 0, 300);
        WILD_DEMON      = b.comment("일반 혈귀의 자연 스폰 (100 이하로만 줄일 수 있음)").defineInRange("wildDemon", 100, 0, 100);
        HEROES          = b.comment("탄지로 일행·주").defineInRange("heroes", 100, 0, 300);
        b.pop();

        b.comment("구조물 (%) — 100 이 지금 빈도, 줄이는 방향으로만 조정. 새로 생성되는 지역부터 적용").push("structures");
        TRAIN             = b.defineInRange("mugenTrain", 100, 0, 100);
        SPIDER_MOUNTAIN   = b.defineInRange("spiderMountain", 100, 0, 100);
        DRUM_MANSION      = b.defineInRange("drumMansion", 100, 0, 100);
        SMITH_VILLAGE     = b.defineInRange("smithVillage", 100, 0, 100);
        YUUKAKU           = b.defineInRange("yuukaku", 100, 0, 100);
        BUTTERFLY         = b.defineInRange("butterflyMansion", 100, 0, 100);
        UBUYASHIKI        = b.defineInRange("ubuyashikiMansion", 100, 0, 100);
        FISHING           = b.defineInRange("fishingSpot", 100, 0, 100);
        TRAINING          = b.defineInRange("trainingGround", 100, 0, 100);
        OLD_TRAINING      = b.defineInRange("oldTrainingGround", 100, 0, 100);
        HAKUJI            = b.defineInRange("hakujiDojo", 100, 0, 100);
        PARADISE          = b.defineInRange("paradiseTemple", 100, 0, 100);
        SLUM              = b.defineInRange("slumVillage", 100, 0, 100);
        // The default of 40 here must match the fallback passed in ruiHousePercent().
        RUI_HOUSE         = b.comment("거미 산 안에 루이의 집이 있을 확률").defineInRange("ruiHouse", 40, 0, 100);
        b.pop();

        b.comment("바닐라 몬스터 (좀비·스켈레톤·크리퍼·거미 등의 자연 스폰. 스포너·명령어는 그대로)").push("vanilla");
        VANILLA_MONSTERS        = b.define("enabled", true);
        VANILLA_MONSTER_PERCENT = b.comment("켜 둘 때의 등장량").defineInRange("percent", 100, 0, 100);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Returns def when the spec is not loaded yet or reading throws. Callers must pass the same
     * default as defineInRange so behaviour is identical before and after loading.
     */
    static int get(ForgeConfigSpec.IntValue v, int def) {
        try {
            return SPEC.isLoaded() ? v.get() : def;
        } catch (Exception ignored) {   // 읽기 실패 시 기본값
            return def;
        }
    }

    public static int wildLowerMoonPercent() { return get(WILD_LOWER_MOON, 100); }
    public static int wildDemonPercent()     { return get(WILD_DEMON, 100); }
    public static int heroPercent()          { return get(HEROES, 100); }
    public static int ruiHousePercent()      { return get(RUI_HOUSE, 40); }

    public static int vanillaMonsterPercent() { return get(VANILLA_MONSTER_PERCENT, 100); }
    /**
     * Falls back to true, matching the define() default, both before loading and on a read error.
     */
    public static boolean vanillaMonsters() {
        try {
            return !SPEC.isLoaded() || VANILLA_MONSTERS.get();
        } catch (Exception ignored) {
            return true;
        }
    }

    /** 구조물 키에 맞는 밀도(%). 알 수 없는 키는 100 (건드리지 않음). */
    public static int structurePercent(String kind) {
        // A null kind throws NullPointerException from the String switch; only non-null keys are
        // handled.
        return switch (kind) {
            case "mugen_train"     -> get(TRAIN, 100);
            case "spider_mountain" -> get(SPIDER_MOUNTAIN, 100);
            case "drum_mansion"    -> get(DRUM_MANSION, 100);
            case "smith_village"   -> get(SMITH_VILLAGE, 100);
            case "yuukaku"         -> get(YUUKAKU, 100);
            case "butterfly_mansion"   -> get(BUTTERFLY, 100);
            case "ubuyashiki_mansion"  -> get(UBUYASHIKI, 100);
            case "fishing_spot"    -> get(FISHING, 100);
            case "training_ground" -> get(TRAINING, 100);
            case "old_training_ground" -> get(OLD_TRAINING, 100);
            case "hakuji_dojo"     -> get(HAKUJI, 100);
            case "paradise_temple" -> get(PARADISE, 100);
            case "slum_village"    -> get(SLUM, 100);
            // Any other key starting with training_ shares the trainingGround setting; for
            // example, training_x gets TRAINING's value. Every other unknown key stays at 100.
            default -> kind.startsWith("training_") ? get(TRAINING, 100) : 100;
        };
    }

    /** 베이스 확률(1/baseOneIn)에 추가 퍼센트를 적용해 굴린다.
     *  percent=100이면 원래대로, 200이면 두 배, 0이면 절대 안 나옴. */
    public static boolean roll(RandomSource r, int baseOneIn, int percent) {
        // A zero or negative percent never succeeds, whatever baseOneIn is.
        if (percent <= 0) return false;
        // Example: baseOneIn 50 and percent 200 give 2.0/50 = 0.04. baseOneIn 2 and percent 300
        // give 1.5, which is clamped to 1.0. A baseOneIn of 0 makes the division infinite, which
        // also clamps to 1.0.
        double p = Math.min(1.0, (percent / 100.0) / baseOneIn);
        return r.m_188500_() < p;
    }

    private ModConfig() {}
}
