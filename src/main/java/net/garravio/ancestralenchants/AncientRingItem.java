/*
 * Defines the ancient ring, a single-stack item with 4 durability. Using it starts a 25-minute,
 * 100-kill challenge by writing NBT flags that AncientRingChallengeHandler reads and updates.
 * setDamage stops an active ring from reaching full damage. A login handler gives each player one
 * ring and one portal bundle once, recorded in persisted player data.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

public class AncientRingItem extends Item {
    /**
     * These four keys are shared with the challenge handler; changing one orphans the state saved
     * on existing rings.
     */
    public static final String TAG_CHALLENGE_ACTIVE = "ancient_ring_challenge_active";
    public static final String TAG_CHALLENGE_KILLS = "ancient_ring_challenge_kills";
    public static final String TAG_CHALLENGE_END_TIME = "ancient_ring_challenge_end_time";
    public static final String TAG_CHALLENGE_BOSS_SPAWNED = "ancient_ring_challenge_boss_spawned";

    public AncientRingItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(4));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True only when a tag exists and the active flag is set.
        return stack.m_41782_() && stack.m_41783_().m_128471_(TAG_CHALLENGE_ACTIVE);
    }

    @Override
    public boolean m_41465_() {
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns without changing anything; all state changes happen on the server.
        if (level.f_46443_) {
            return InteractionResultHolder.m_19090_(stack);
        }

        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_(TAG_CHALLENGE_ACTIVE)) {
            // Depleted means damage has reached the maximum: with max 4, a ring at damage 4
            // refuses to start.
            if (stack.m_41773_() >= stack.m_41776_()) {
                player.m_5661_(Component.m_237113_("The ring is depleted.").m_130940_(ChatFormatting.RED), true);
                return InteractionResultHolder.m_19100_(stack);
            }

            tag.m_128379_(TAG_CHALLENGE_ACTIVE, true);
            tag.m_128405_(TAG_CHALLENGE_KILLS, 0);
            // End time is now plus 20 * 60 * 25 = 30000 ticks, which is 25 minutes at 20 ticks a
            // second.
            tag.m_128356_(TAG_CHALLENGE_END_TIME, level.m_46467_() + (20 * 60 * 25));
            tag.m_128379_(TAG_CHALLENGE_BOSS_SPAWNED, false);

            if (level instanceof ServerLevel serverLevel) {
                // Sets the time at once instead of waiting for the handler's next 20-tick pass.
                serverLevel.m_8615_(18000);
            }

            stack.m_41622_(1, player, p -> p.m_21190_(hand));
            player.m_5661_(Component.m_237113_("Challenge accepted! Slay 100 monsters in 25 minutes.").m_130940_(ChatFormatting.GOLD), true);
        } else {
            player.m_5661_(Component.m_237113_("Challenge already active!").m_130940_(ChatFormatting.YELLOW), true);
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void setDamage(ItemStack stack, int damage) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_(TAG_CHALLENGE_ACTIVE)) {
            if (damage >= stack.m_41776_()) {
                super.setDamage(stack, stack.m_41776_() - 1);
                return;
            }
        }
        super.setDamage(stack, damage);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A ring that tests your mettle.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Right-click to begin the challenge.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Kill 100 monsters within 25 minutes.").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Time freezes at midnight for the duration.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Completion summons a powerful boss.").m_130940_(ChatFormatting.LIGHT_PURPLE));

        CompoundTag tag = stack.m_41783_();
        // The kill line appears only during a challenge.
        if (tag != null && tag.m_128471_(TAG_CHALLENGE_ACTIVE)) {
            tooltip.add(Component.m_237119_());
            int kills = tag.m_128451_(TAG_CHALLENGE_KILLS);
            tooltip.add(Component.m_237113_("Kills: " + kills + " / 100").m_130940_(ChatFormatting.GOLD));
        }
        tooltip.add(Component.m_237119_());
        // Shows remaining uses as max minus damage, e.g. damage 1 shows 3 / 4.
        tooltip.add(Component.m_237113_("Durability: " + (stack.m_41776_() - stack.m_41773_()) + " / " + stack.m_41776_()).m_130940_(ChatFormatting.BLUE));
    }

    @Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class StarterItemEvents {

        @SubscribeEvent
        public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
            Player player = event.getEntity();
            if (player.m_9236_().f_46443_) return;

            CompoundTag data = player.getPersistentData();
            // The compound is written back below when changed, so a newly created one is kept.
            CompoundTag persistent = data.m_128469_("PlayerPersisted");
            boolean changed = false;

            String ringKey = "HasReceivedAncientRing";
            if (!persistent.m_128441_(ringKey)) {
                ItemStack ringStack = new ItemStack(Moditems.ANCIENT_RING.get());
                // The starter ring begins with one point of damage.
                ringStack.m_41721_(1);
                // If the inventory cannot take the stack, it is dropped into the world instead.
                if (!player.m_150109_().m_36054_(ringStack)) {
                    player.m_36176_(ringStack, false);
                }
                persistent.m_128379_(ringKey, true);
                changed = true;
            }

            String bundleKey = "HasReceivedPortalBundle";
            if (!persistent.m_128441_(bundleKey)) {
                ItemStack bundleStack = new ItemStack(Moditems.PORTAL_BUNDLE.get());
                if (!player.m_150109_().m_36054_(bundleStack)) {
                    player.m_36176_(bundleStack, false);
                }
                persistent.m_128379_(bundleKey, true);
                changed = true;
            }

            if (changed) {
                data.m_128365_("PlayerPersisted", persistent);
            }
        }
    }
}
