package net.garravio.ancestralenchants;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "ancestralenchants",
    bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class InscryptionHornHandler {
    
    /**
     * Handle damage events - when a player is damaged by a living entity, pass it on to the horn
     */
    @SubscribeEvent
    public static void onPlayerDamaged(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        
        // Only damage with a living entity as the source counts; environmental damage and unknown
        // sources are ignored.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) {
            return;
        }
        
        InscryptionHornItem.onPlayerDamaged(player, attacker, event.getAmount());
    }
    
    /**
     * Handle player attacks - apply any reflected damage the horn reports for the target
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        
        Player player = event.getEntity();
        // The horn decides the amount; zero or less means no extra damage is dealt.
        float reflectedDamage = InscryptionHornItem.onPlayerAttacks(player, target);
        
        if (reflectedDamage > 0) {
            // Dealt as player-attack damage, so the extra hit counts as coming from the attacking
            // player. Its hurt cooldown is cleared so the player's own hit still lands in full.
            target.m_6469_(player.m_269291_().m_269075_(player), reflectedDamage);
            target.f_19802_ = 0;
        }
    }
    
    /**
     * Update effects every tick for all players
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase; without this check it would run twice per tick.
        if (event.phase == TickEvent.Phase.END) {
            InscryptionHornItem.onPlayerTick(event.player);
        }
    }
    
    /**
     * Clean up when a player dies
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) {
            // Revenge data is dropped on death so it does not carry over to the respawned player.
            InscryptionHornItem.clearAllRevengeData(player);
        }
    }
}
