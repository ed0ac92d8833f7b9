package net.garravio.ancestralmechanics;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Gives Bad Omen to a player who kills a raider when m_33067_ is true.
 */
@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class BadOmenHandler {

    @SubscribeEvent
    public static void onRaiderDeath(LivingDeathEvent event) {
        // 1. Server side only
        if (event.getEntity().m_9236_().m_5776_()) return;

        // 2. Check if the dying entity is a Raider
        if (event.getEntity() instanceof Raider raider) {

            // 3. Only patrol leaders apply the curse
            if (!raider.m_33067_()) return;

            // 4. Check the killer
            Entity killer = event.getSource().m_7639_();

            // m_7639_ is the entity credited for the damage, so a kill by a player's projectile
            // still counts.
            if (killer instanceof ServerPlayer player) {
                // 5. Apply the curse: Bad Omen amplifier 0 (Level 1) for 5 minutes (6000 ticks)
                player.m_7292_(new MobEffectInstance(MobEffects.f_19594_, 6000, 0, false, false, true));
            }
        }
    }
}
