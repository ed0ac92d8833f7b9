/*
 * Forge-bus event handlers give a NightmareRuneItem held in the off hand three server-side
 * reactions, each gated by the same check that m_41773_ on the stack is still below m_41776_.
 * Killing a Mob calls m_41622_ on the stack. Every 20th player tick keeps an f_19600_ effect whose
 * amplifier rises the fewer hearts are missing. Hurting a Mob counts consecutive hits on one
 * target in the player's persistent data, plays a sound, and on every third hit applies amplifier
 * 3, which the tick handler leaves alone while more than 25 ticks of it remain.
 */
package net.garravio.ancestralenchants;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NightmareRuneItem extends Item {

    /**
     * Keys into the player's persistent data: the target is stored as a UUID string and the count
     * as an int, and neither is cleared by this code.
     */
    private static final String TAG_HIT_COUNT = "nightmare_rune_hit_count";
    private static final String TAG_HIT_TARGET = "nightmare_rune_hit_target";

    public NightmareRuneItem(Item.Properties properties) {
        // Passes 1 and 240 through the Properties chain before handing it to Item.
        super(properties.m_41487_(1).m_41503_(240));
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;

        if (!(event.getEntity() instanceof Mob)) return;

        ItemStack offhand = player.m_21206_();
        if (!(offhand.m_41720_() instanceof NightmareRuneItem)) return;
        // Once m_41773_ reaches m_41776_ the rune is treated as spent and the handler does
        // nothing.
        if (offhand.m_41773_() >= offhand.m_41776_()) return;

        // The callback names OFF_HAND because that is the only hand this stack was read from.
        offhand.m_41622_(1, player, p -> p.m_21190_(InteractionHand.OFF_HAND));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        // PlayerTickEvent fires in both START and END phases, so keeping only END runs this once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (player.m_9236_().m_5776_()) return;

        ItemStack offhand = player.m_21206_();
        if (!(offhand.m_41720_() instanceof NightmareRuneItem)) return;
        if (offhand.m_41773_() >= offhand.m_41776_()) return;

        float maxHealth = player.m_21233_();
        float currentHealth = player.m_21223_();
        float missingHealth = maxHealth - currentHealth;
        float missingHearts = missingHealth / 2.0f;

        int amplifier;
        // Example: max 20 and current 15 give 5 missing health, or 2.5 hearts, so amplifier 1.
        // Fewer than 2 missing hearts give 2, and 6 or more give 0.
        if (missingHearts < 2) {
            amplifier = 2;
        } else if (missingHearts < 6) {
            amplifier = 1;
        } else {
            amplifier = 0;
        }

        // Only check periodically to avoid constant effect spam
        MobEffectInstance current = player.m_21124_(MobEffects.f_19600_);
        // The 25-tick refresh threshold is larger than this 20-tick gap, so the effect is renewed
        // before it runs out.
        if (player.f_19797_ % 20 == 0) { // check every second
            // Skip if we already have a stronger strength effect
            if (current != null && current.m_19564_() > amplifier && current.m_19557_() > 25) return;

            // Only apply if our effect is missing or about to expire
            if (current == null || current.m_19564_() != amplifier || current.m_19557_() <= 25) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19600_,
                        200,
                        amplifier,
                        false,
                        false,
                        true
                ));
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (player.m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob target)) return;

        ItemStack offhand = player.m_21206_();
        if (!(offhand.m_41720_() instanceof NightmareRuneItem)) return;
        if (offhand.m_41773_() >= offhand.m_41776_()) return;

        // Track consecutive hits on same target using persistent player data
        CompoundTag data = player.getPersistentData();
        UUID targetUUID = target.m_20148_();

        String storedUUID = data.m_128461_(TAG_HIT_TARGET);

        // A new target resets the count to 0 before the increment below, so the first hit on it
        // counts as 1.
        if (!storedUUID.equals(targetUUID.toString())){
            data.m_128359_(TAG_HIT_TARGET, targetUUID.toString());
            data.m_128405_(TAG_HIT_COUNT, 0);
        }

        // Example: three hits on mob A give counts 1, 2 and 3, and the third is a combo. A hit on
        // mob B then restarts at 1.
        int hitCount = data.m_128451_(TAG_HIT_COUNT) + 1;
        data.m_128405_(TAG_HIT_COUNT, hitCount);

        // Bloodcurdling scream on hit 3, 6, 9, 12 etc.
        boolean isComboHit = (hitCount % 3 == 0);

        // High pitch scream via entity sound
        float pitch = isComboHit ? 2.0f : 1.5f;
        // Plays at the target's position with volume 2.5 and a null first argument.
        player.m_9236_().m_6263_(
                null,
                target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11739_,
                SoundSource.PLAYERS,
                2.5f,
                pitch
        );

        if (isComboHit) {
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19600_,
                    200,
                    3,
                    false,
                    false,
                    true
            ));
        }
    }
}
