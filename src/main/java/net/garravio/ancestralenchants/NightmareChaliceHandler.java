/*
 * Applies chalice blessings on the server at the end of each player's tick. It scans every
 * inventory slot, asks each chalice stack to have an effect assigned, and collects the distinct
 * stored effects into a set. Four effects are routed to their own helpers. Any other effect is
 * reapplied when it is missing, weaker than the blessing amplifier, or near expiry.
 */
package net.garravio.ancestralenchants;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class NightmareChaliceHandler {

    /**
     * This value is both the glow duration given to mobs and the period of the saturation pulse,
     * in ticks.
     */
    private static final int GLOW_REFRESH_TICKS = 40;
    private static final double GLOW_RADIUS = 64.0;
    /**
     * These are the remaining-duration margins for renewal: 40 ticks for general effects and 200
     * for night vision.
     */
    private static final int EFFECT_REAPPLY_THRESHOLD = 40;
    private static final int NIGHT_VISION_REAPPLY_THRESHOLD = 200;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The handler runs once per tick, only in the END phase and only on the server side.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;

        // A set removes duplicates, so two chalices holding the same effect apply it only once.
        Set<MobEffect> uniqueEffects = new HashSet<>();
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof NightmareChaliceItem) {
                // This is called before the read, so a stack that has no effect yet can receive
                // one on this same tick.
                NightmareChaliceItem.ensureAssignedEffectStatic(stack, player.m_9236_().f_46441_);
                MobEffect effect = NightmareChaliceItem.getStoredEffectStatic(stack);
                if (effect != null) uniqueEffects.add(effect);
            }
        }

        for (MobEffect effect : uniqueEffects) {
            if (effect == MobEffects.f_19619_) {
                applyGlowingToNearbyMobs(player);
            } else if (effect == MobEffects.f_19618_) {
                applySaturation(player);
            } else if (effect == MobEffects.f_19617_) {
                applyAbsorption(player);
            } else if (effect == MobEffects.f_19611_) {
                applyNightVision(player);
            } else {
                MobEffectInstance existing = player.m_21124_(effect);
                int amplifier = NightmareChaliceItem.getBlessingAmplifier(effect);
                // Example with blessing amplifier 1: an existing amplifier of 0 triggers a
                // reapply. An amplifier of 1 with 41 ticks left is skipped, and with 40 ticks left
                // it is renewed.
                boolean shouldApply = existing == null
                        || existing.m_19564_() < amplifier
                        || existing.m_19557_() <= EFFECT_REAPPLY_THRESHOLD;
                if (shouldApply) {
                    player.m_7292_(new MobEffectInstance(effect, NightmareChaliceItem.EFFECT_REFRESH_TICKS, amplifier, true, false, true));
                }
            }
        }
    }

    private static void applyGlowingToNearbyMobs(Player player) {
        // The search box is the player's bounding box grown by 64 blocks in each direction, and
        // only mobs passing m_6084_ are kept.
        List<Mob> nearbyMobs = player.m_9236_().m_6443_(
                Mob.class,
                player.m_20191_().m_82400_(GLOW_RADIUS),
                mob -> mob != null && mob.m_6084_()
        );

        for (Mob mob : nearbyMobs) {
            MobEffectInstance existing = mob.m_21124_(MobEffects.f_19619_);
            // A mob's glow is reset to 40 ticks once it has 39 or fewer left. It therefore fades
            // about 40 ticks after the player leaves range or stops carrying the effect.
            if (existing == null || existing.m_19557_() < GLOW_REFRESH_TICKS) {
                mob.m_7292_(new MobEffectInstance(MobEffects.f_19619_, GLOW_REFRESH_TICKS, 0, false, false, true));
            }
        }
    }

    private static void applySaturation(Player player) {
        // Fires only on every 40th value of the player's tick counter, and each application lasts
        // just 1 tick.
        if (player.f_19797_ % GLOW_REFRESH_TICKS != 0) return;
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19618_,
                1,
                NightmareChaliceItem.getBlessingAmplifier(MobEffects.f_19618_),
                true,
                false,
                true
        ));
    }

    private static void applyAbsorption(Player player) {
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19617_);
        int amplifier = NightmareChaliceItem.getBlessingAmplifier(MobEffects.f_19617_);
        // Expected absorption is 4 × (amplifier + 1), so amplifier 0 gives 4 and amplifier 1 gives
        // 8.
        float expectedAbsorption = 4.0f * (amplifier + 1);

        // A missing or weaker absorption effect is always replaced, whatever the current
        // absorption amount.
        if (existing == null || existing.m_19564_() < amplifier) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, NightmareChaliceItem.EFFECT_REFRESH_TICKS, amplifier, true, false, true));
        } else if (player.m_6103_() >= expectedAbsorption && existing.m_19557_() <= EFFECT_REAPPLY_THRESHOLD) {
            // Refresh only while the shield is still full, so lost absorption is not refilled
            player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, NightmareChaliceItem.EFFECT_REFRESH_TICKS, amplifier, true, false, true));
        }
    }

    private static void applyNightVision(Player player) {
        MobEffectInstance existing = player.m_21124_(MobEffects.f_19611_);
        int amplifier = NightmareChaliceItem.getBlessingAmplifier(MobEffects.f_19611_);
        // Night vision uses the wider 200-tick margin, so it is renewed well before its remaining
        // time gets low.
        boolean shouldApply = existing == null
                || existing.m_19564_() < amplifier
                || existing.m_19557_() <= NIGHT_VISION_REAPPLY_THRESHOLD;

        if (shouldApply) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, NightmareChaliceItem.EFFECT_REFRESH_TICKS, amplifier, true, false, true));
        }
    }
}
