package com.quavovia.client;

import com.quavovia.item.DomaFanItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Estados compartidos de animación de las armas, derivados del reloj local, salvo la
 * apertura/cierre del abanico, que guarda su estado por entidad.
 */
public final class WeaponAnim {
    /**
     * Entity id maps to {openness 0..1, last call time, last swing time}. A swing time of -100
     * means no swing yet.
     */
    private static final Map<Integer, double[]> FAN = new HashMap<>();

    static double now() {
        // Seconds from the monotonic clock; only differences between readings mean anything.
        return System.nanoTime() / 1.0E9;
    }

    static double phase(@Nullable LivingEntity e, double period) {
        // The offset id·0.7371 desynchronises entities. The result is the fraction of the cycle
        // elapsed.
        double t = now() + (e == null ? 0 : (e.m_19879_() * 0.7371) % period);
        return (t % period) / period;
    }

    /** Fase del abanico: abierto mientras el objeto lo indique y 1,5 s tras atacar. */
    public static float fan(ItemStack stack, @Nullable LivingEntity e) {
        boolean opened = DomaFanItem.isOpen(stack);
        // Without an entity there is no animation, only fully open or fully closed.
        if (e == null) return opened ? 1f : 0f;
        double now = now();
        double[] st = FAN.computeIfAbsent(e.m_19879_(),
                k -> new double[]{opened ? 1 : 0, now, -100});
        double dt = now - st[1];
        // On the first call, or after a gap over 1 s, a fixed 0.05 s step is used so the fan does
        // not snap.
        if (dt < 0 || dt > 1) dt = 0.05;
        if (e.f_20911_) st[2] = now; // último golpe → a los 1,5 s se cierra
        boolean wantOpen = opened || (now - st[2] < 1.5);
        // A 0.05 s step moves the fan 1/7 of the way.
        double speed = dt / 0.35; // ~0.35 s de apertura/cierre
        st[0] = wantOpen ? Math.min(1.0, st[0] + speed) : Math.max(0.0, st[0] - speed);
        st[1] = now;
        // Past 64 entries all state is dropped, and entries rebuild on later calls.
        if (FAN.size() > 64) FAN.clear();
        double x = st[0];
        return (float) (x * x * (3 - 2 * x)); // suavizado smoothstep
    }

    /** Parpadeo periódico: pico de 0 a 1 al inicio de cada ciclo de 3 s. */
    public static float blink(@Nullable LivingEntity e) {
        if (e == null) return 0f;
        // One sine hump covers the first 0.4 s of each 3 s cycle and peaks at 0.2 s.
        double ph = phase(e, 3.0) * 3.0;
        if (ph > 0.4) return 0f;
        return (float) Math.sin(Math.PI * ph / 0.4);
    }

    /** Pulso: dos latidos, el segundo al 70 %, y una pausa hasta el siguiente ciclo. */
    public static float pulse(@Nullable LivingEntity e) {
        double cycle = phase(e, 1.1) * 1.1;
        // The beats span 0–0.18 s and 0.26–0.42 s, so they never overlap.
        double intensity = beat(cycle, 0.00, 0.18) + 0.7 * beat(cycle, 0.26, 0.16);
        return (float) Math.min(1.0, intensity);
    }

    static double beat(double t, double start, double length) {
        if (t < start || t > start + length) return 0;
        return Math.sin(Math.PI * (t - start) / length);
    }

    /** Destello: medio, pleno y medio al inicio de cada ciclo de 2,6 s; apagado el resto. */
    public static float flicker(@Nullable LivingEntity e) {
        double ph = phase(e, 2.6) * 2.6;
        // 0.5 during 0–0.06 s and 0.14–0.20 s, 1 between them.
        if (ph < 0.06 || (ph > 0.14 && ph < 0.20)) return 0.5f;
        if (ph >= 0.06 && ph <= 0.14) return 1f;
        return 0f;
    }

    private WeaponAnim() {
    }
}
