/*
 * An offhand rune that, while its cooldown is clear and it has durability left, arms a per-player
 * cloak timer in persistent data, damages itself and starts its cooldown. Three server-side event
 * handlers share that state. The tick handler counts down the player's cloak and each mob's
 * re-aggro timer, and clears mobs' targets on cloaked players. The target-change handler cancels
 * new targets on cloaked players. The hurt handler gives a mob a re-aggro window when a cloaked
 * player damages it. Mobs flagged as spirit summons are skipped by all three handlers.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EerieRuneItem extends Item
{
    /**
     * 300 ticks. Because the inventory tick re-arms as soon as the cooldown ends, a held rune
     * cloaks for 150 of every 300 ticks.
     */
    public static final int COOLDOWN_TICKS = 15 * 20;
    /**
     * Tooltip says 7.5 seconds; keep it in step (150 ticks).
     */
    private static final int CLOAK_DURATION_TICKS = 150;
    /**
     * 300 ticks, twice the cloak's length, so a mob that was hit stays free to target for the rest
     * of any cloak.
     */
    private static final int REAGGRO_DURATION_TICKS = 15 * 20;
    /**
     * Keys in entity persistent data: the cloak key is written on players and the re-aggro key on
     * mobs.
     */
    public static final String TAG_EERIE_CLOAK_TICKS = "ancestralenchants.eerie_cloak_ticks";
    public static final String TAG_EERIE_REAGGRO_TICKS = "ancestralenchants.eerie_reaggro_ticks";

    public EerieRuneItem(Properties properties)
    {
        super(properties.m_41487_(1).m_41503_(400).m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected)
    {
        super.m_6883_(stack, level, entity, slotId, isSelected);

        if (level.f_46443_) return;

        if (entity instanceof Player player)
        {
            // This is a reference comparison, so only this exact stack instance in that slot
            // triggers.
            if (player.m_21206_() != stack) return;
            if (player.m_36335_().m_41519_(this)) return;
            // A stack whose damage has reached its maximum no longer triggers.
            if (stack.m_41773_() >= stack.m_41776_()) return;

            // The timer is set rather than added to, so each trigger resets the cloak to 150 ticks
            // instead of stacking it.
            player.getPersistentData().m_128405_(TAG_EERIE_CLOAK_TICKS, CLOAK_DURATION_TICKS);

            if (level instanceof ServerLevel serverLevel)
            {
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.8f, 1.15f);
            }

            // Damage comes first, then the cooldown; the cooldown check above is what limits
            // triggering to once per 300 ticks while held.
            stack.m_41622_(1, player, user -> user.m_21190_(InteractionHand.OFF_HAND));
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event)
    {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        if (entity instanceof Player player)
        {
            var data = player.getPersistentData();
            int cloakTicks = data.m_128451_(TAG_EERIE_CLOAK_TICKS);
            if (cloakTicks > 0)
            {
                // Decrement, then remove the key at zero, so a finished cloak leaves no key
                // behind; for example, 1 becomes 0 and the key is removed.
                data.m_128405_(TAG_EERIE_CLOAK_TICKS, cloakTicks - 1);
                if (cloakTicks - 1 <= 0)
                {
                    data.m_128473_(TAG_EERIE_CLOAK_TICKS);
                }

                if (player.m_9236_() instanceof ServerLevel serverLevel)
                {
                    // Each tick, four particles appear at one random point within ±0.4 of the
                    // player horizontally and 0 to 2 above them.
                    serverLevel.m_8767_(ParticleTypes.f_123748_,
                            player.m_20185_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.8,
                            player.m_20186_() + serverLevel.f_46441_.m_188500_() * 2.0,
                            player.m_20189_() + (serverLevel.f_46441_.m_188500_() - 0.5) * 0.8,
                            4, 0.0, 0.0, 0.0, 0.0);
                }
            }
        }

        if (entity instanceof Mob mob)
        {
            var mobData = mob.getPersistentData();
            // Flagged mobs are left alone entirely, including their re-aggro countdown.
            if (mobData.m_128471_("ancestralenchants:spirit_summon")) return;

            // Presence is captured before the countdown, so on the tick the window runs out the
            // mob still counts as having one and keeps its target.
            boolean mobHasReaggroWindow = mobData.m_128441_(TAG_EERIE_REAGGRO_TICKS);
            if (mobHasReaggroWindow)
            {
                int reaggro = mobData.m_128451_(TAG_EERIE_REAGGRO_TICKS);
                if (reaggro > 0)
                {
                    mobData.m_128405_(TAG_EERIE_REAGGRO_TICKS, reaggro - 1);
                    if (reaggro - 1 <= 0)
                    {
                        mobData.m_128473_(TAG_EERIE_REAGGRO_TICKS);
                    }
                }
            }

            // The re-aggro timer above counts down whatever the mob targets; only mobs targeting a
            // player go on from here.
            if (!(mob.m_5448_() instanceof Player targetPlayer)) return;
            int cloakTicks = targetPlayer.getPersistentData().m_128451_(TAG_EERIE_CLOAK_TICKS);
            // While the player is cloaked, the target is dropped every tick unless the mob has a
            // re-aggro window.
            if (cloakTicks > 0 && !mobHasReaggroWindow)
            {
                mob.m_6710_(null);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event)
    {
        if (event.getEntity().m_9236_().f_46443_) return;

        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.getPersistentData().m_128471_("ancestralenchants:spirit_summon")) return;

        if (!(event.getNewTarget() instanceof Player targetPlayer)) return;
        int cloakTicks = targetPlayer.getPersistentData().m_128451_(TAG_EERIE_CLOAK_TICKS);
        if (cloakTicks <= 0) return;

        // A mob with re-aggro ticks left may pick the cloaked player; otherwise the new target is
        // vetoed.
        int reaggro = mob.getPersistentData().m_128451_(TAG_EERIE_REAGGRO_TICKS);
        if (reaggro > 0) return;

        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event)
    {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Only damage whose m_7639_ is a player counts.
        if (!(event.getSource().m_7639_() instanceof Player attacker)) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (mob.getPersistentData().m_128471_("ancestralenchants:spirit_summon")) return;

        int cloakTicks = attacker.getPersistentData().m_128451_(TAG_EERIE_CLOAK_TICKS);
        // Each hit by a cloaked player sets the window back to 300 ticks, restarting it rather
        // than extending it.
        if (cloakTicks > 0)
        {
            mob.getPersistentData().m_128405_(TAG_EERIE_REAGGRO_TICKS, REAGGRO_DURATION_TICKS);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        // The 7.5 s and 15 s in these lines match 150 and 300 ticks at 20 ticks per second and
        // must be changed along with the constants.
        tooltip.add(Component.m_237113_("While held in the offhand, its lingering aura cloaks you for 7.5 seconds.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Surrounds you with green villager particles, de-aggroing nearby mobs.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Enemies can re-aggro when damaged by you for 15 seconds per mob.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Spirit summons are ignored.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Trigger cooldown: 15 seconds").m_130940_(ChatFormatting.GOLD));
        // The hardcoded 400 matches the value passed in the constructor, not a value read from the
        // stack.
        tooltip.add(Component.m_237113_("Durability: " + (stack.m_41776_() - stack.m_41773_()) + "/400").m_130940_(ChatFormatting.GRAY));
    }
}
