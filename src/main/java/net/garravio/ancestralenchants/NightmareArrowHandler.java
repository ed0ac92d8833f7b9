/*
 * Spreads a player's bow or crossbow damage to nearby mobs. When a server-side hurt comes from an
 * arrow or firework whose source entity is a player, onLivingHurt asks countNightmareArrows how
 * many NightmareArrowItem that player carries. It then deals the same amount to at most that many
 * other living non-player entities around the victim, nearest first. No state is kept between
 * events, and the carried arrows only set the limit; none are used up.
 */
package net.garravio.ancestralenchants;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class NightmareArrowHandler {

    private static final double CHAIN_RADIUS = 15.0;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Only the server side continues, and the cheap source and attacker checks run before the
        // inventory scan.
        if (event.getEntity().m_9236_().m_5776_()) return;

        Entity direct = event.getSource().m_7640_();
        Entity attacker = event.getSource().m_7639_();

        // Only trigger on Bow (AbstractArrow) or Crossbow/Firework (FireworkRocketEntity)
        if (!(direct instanceof AbstractArrow) && !(direct instanceof FireworkRocketEntity)) return;

        if (!(attacker instanceof Player player)) return;

        int nightmareArrowCount = countNightmareArrows(player);
        if (nightmareArrowCount <= 0) return;

        LivingEntity hitEntity = event.getEntity();
        // This is the amount as seen here, after any earlier handler changed it. Every chained
        // target takes this same value, e.g. 6 on the victim means 6 on each.
        float damage = event.getAmount();

        AABB searchBox = hitEntity.m_20191_().m_82400_(CHAIN_RADIUS);
        List<LivingEntity> nearbyEntities = hitEntity.m_9236_().m_6443_(LivingEntity.class, searchBox, e ->
                e != null &&
                e.m_6084_() &&
                e != hitEntity &&
                e != player &&
                !(e instanceof Player)
        );

        // Sort by distance so the nearest entities are hit first
        nearbyEntities.sort(Comparator.comparingDouble(e -> e.m_20280_(hitEntity)));

        int chained = 0;
        for (LivingEntity target : nearbyEntities) {
            if (chained >= nightmareArrowCount) break;

            // Apply damage
            target.m_6469_(player.m_269291_().m_269333_(player), damage);
            chained++;
        }
    }

    /**
     * Sums stack sizes rather than stacks, e.g. 64 in one slot plus 10 in the offhand gives 74. No
     * other inventory list is scanned.
     */
    public static int countNightmareArrows(Player player) {
        int count = 0;
        // Check Main Inventory
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof NightmareArrowItem) {
                count += stack.m_41613_();
            }
        }
        // Check Offhand
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_41720_() instanceof NightmareArrowItem) {
                count += stack.m_41613_();
            }
        }

        return count;
    }
}
