package net.garravio.ancestralcupid;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public class CupidSwordItem extends SwordItem {
    public CupidSwordItem(Tier tier, int attackDamageModifier, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeed, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // Adds the line before calling super, so it appears above any lines super adds.
        tooltipComponents.add(Component.m_237113_("Mirror Chain I").m_130940_(ChatFormatting.DARK_PURPLE));
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
    }

    /**
     * When a player with Cupid Sword hits a mob, damage all nearby mobs of the same type.
     */
    @Mod.EventBusSubscriber(modid = "ancestralenchants")
    public static class SwordHandler {

        /**
         * Static flag shared by all hits; set only while chain damage is being dealt so the nested
         * hurt events return early.
         */
        private static boolean chainingDamage = false;

        @SubscribeEvent
        public static void onSwordHit(LivingHurtEvent event) {
            // Prevent infinite recursion
            if (chainingDamage) return;

            // Only hits whose causing entity is a player, holding the sword in the main hand,
            // count.
            if (!(event.getSource().m_7639_() instanceof Player player)) return;
            if (!(player.m_21205_().m_41720_() instanceof CupidSwordItem)) return;
            // Direct source must be the player itself, so projectiles fired by a player holding
            // the sword do not chain.
            if (event.getSource().m_7640_() != player) return;

            LivingEntity target = event.getEntity();
            Level level = target.m_9236_();

            EntityType<?> targetType = target.m_6095_();

            // Store the damage amount for consistent chain damage
            float damageAmount = event.getAmount();

            // Find all nearby mobs of the same type
            double range = 10.0;
            // Expands the target's box by 10 blocks on every side, so the reach is a box, not a
            // sphere.
            AABB area = target.m_20191_().m_82400_(range);

            // Matches on exact entity type, so related mobs of another type are never hit; the
            // original target and the attacker are excluded.
            List<LivingEntity> nearbyMobs = level.m_6443_(LivingEntity.class, area,
                    entity -> entity != target && entity != player &&
                            entity.m_6084_() &&
                            entity.m_6095_() == targetType);

            if (nearbyMobs.isEmpty()) return;

            // Deal damage to all nearby same-type mobs
            chainingDamage = true;
            // The finally block clears the flag even if a damage call throws, otherwise every
            // later chain would be blocked.
            try {
                for (LivingEntity entity : nearbyMobs) {
                    // Pass the hit on as a player attack
                    entity.m_6469_(entity.m_269291_().m_269075_(player), damageAmount);

                    // Spawn chain particles
                    spawnChainParticles(entity);
                }
            } finally {
                chainingDamage = false;
            }
        }

        private static void spawnChainParticles(LivingEntity target) {
            // Particles are only sent from the server side; on a client level nothing is shown.
            if (target.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(
                        ParticleTypes.f_123810_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                        8, 0.3, 0.4, 0.3, 0.02);
                serverLevel.m_8767_(
                        ParticleTypes.f_123789_,
                        target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                        8, 0.3, 0.4, 0.3, 0.02);
            }
        }
    }
}
