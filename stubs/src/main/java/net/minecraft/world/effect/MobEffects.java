// Plain stand-in for net.minecraft.world.effect.MobEffects, written for this project.
package net.minecraft.world.effect;

/**
 * Every effect here is a plain MobEffect whose tick does nothing, so poison, wither and
 * regeneration deal or heal no health as they do in Minecraft; each keeps only its category.
 */
public class MobEffects {
    /** MOVEMENT_SPEED */
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF);
    /** MOVEMENT_SLOWDOWN */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0);
    /** DIG_SLOWDOWN */
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217);
    /** DAMAGE_BOOST */
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700);
    /** JUMP */
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84);
    /** CONFUSION */
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A);
    /** REGENERATION */
    public static final MobEffect f_19605_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    /** DAMAGE_RESISTANCE */
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0);
    /** INVISIBILITY */
    public static final MobEffect f_19609_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    /** BLINDNESS */
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23);
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66);
    /** WEAKNESS */
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 0x484D48);
    /** POISON */
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 0x87A363);
    /** WITHER */
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 0x736156);
    /** GLOWING */
    public static final MobEffect f_19619_ = new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061);
    /** SLOW_FALLING */
    public static final MobEffect f_19591_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    /** DARKNESS */
    public static final MobEffect f_216964_ = new MobEffect(MobEffectCategory.HARMFUL, 0x292721);

    public static final MobEffect POISON = f_19614_;
    public static final MobEffect REGENERATION = f_19605_;
    public static final MobEffect WITHER = f_19615_;
}
