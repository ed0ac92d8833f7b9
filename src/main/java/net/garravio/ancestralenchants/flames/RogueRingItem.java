/*
 * A ring item that runs a kill challenge kept in the NBT of its own stack. Right-clicking an idle
 * ring sets the active flag and resets the kill count to 0. While the ring is active, the tooltip
 * shows the count measured against KILLS_REQUIRED. Once the primed flag is set, sneaking and
 * right-clicking starts a 20-tick use, which grants a Forbidden Key and shrinks the ring by one.
 * The primed flag is checked before the active flag everywhere, so a primed ring ignores its
 * active state.
 */
package net.garravio.ancestralenchants.flames;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.garravio.ancestralenchants.Moditems;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

public class RogueRingItem extends Item {
    /**
     * The active flag marks a running challenge, and it is only ever set to true in this class.
     */
    public static final String TAG_RING_ACTIVE = "rogue_ring_active";
    /**
     * Holds the kill count. Activation writes 0 here, and the tooltip reads it back.
     */
    public static final String TAG_RING_KILLS = "rogue_ring_kills";
    public static final String TAG_RING_PRIMED = "rogue_ring_primed";
    /**
     * Only the tooltip progress line reads this constant. The activation message and the idle
     * tooltip spell out 50 as literal text, so they must be edited along with it.
     */
    public static final int KILLS_REQUIRED = 50;

    public RogueRingItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(1));
    }

    /**
     * Null and empty stacks return false before the item type is checked.
     */
    public static boolean isRogueRing(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof RogueRingItem;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // The number of ticks the sneaking use lasts before the item's completion code runs.
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        CompoundTag nbt = stack.m_41784_();

        // A primed ring always returns from this branch, so it can never reach the reactivation
        // code below and reset its kills.
        if (nbt.m_128471_(TAG_RING_PRIMED)) {
            if (player.m_6144_()) {
                player.m_6672_(hand);
                return InteractionResultHolder.m_19096_(stack);
            }

            // The hint and activation messages are sent only when f_46443_ is false, so each is
            // sent once rather than from both sides.
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("Hold Shift + Right-Click to claim the Forbidden Key.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
            return InteractionResultHolder.m_19098_(stack);
        }

        // Using an already active ring returns early, so a repeat click keeps the current kill
        // count.
        if (nbt.m_128471_(TAG_RING_ACTIVE)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // Activation overwrites any old count. For example, a stack still holding 12 kills goes
        // back to 0.
        nbt.m_128379_(TAG_RING_ACTIVE, true);
        nbt.m_128405_(TAG_RING_KILLS, 0);

        if (!level.f_46443_) {
            player.m_5661_(Component.m_237113_("Rogue Challenge activated! Slay 50 crimson rogues.").m_130940_(ChatFormatting.DARK_RED), true);

            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.5f, 1.7f);
                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.15f), 1.6f), player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 25, 0.5, 0.7, 0.5, 0.05);
            }
        }

        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Any entity that is not a player gets the stack back unchanged.
        if (!(entity instanceof Player player)) {
            return stack;
        }

        // The reward is granted only when f_46443_ is false and the ring is still primed, so a
        // completed use on an unprimed ring gives nothing.
        if (!level.f_46443_ && stack.m_41784_().m_128471_(TAG_RING_PRIMED)) {
            player.m_19983_(new ItemStack(Moditems.FORBIDDEN_KEY.get()));

            if (level instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_123762_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 30, 0.4, 0.7, 0.4, 0.03);
                serverLevel.m_8767_(new DustParticleOptions(new Vector3f(0.85f, 0.05f, 0.15f), 1.8f), player.m_20185_(), player.m_20186_() + 1, player.m_20189_(), 40, 0.5, 0.8, 0.5, 0.1);
                serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 0.8f);
            }

            // Shrinking the stack by one consumes the ring right after the key is handed over.
            stack.m_41774_(1);
        }

        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag nbt = stack.m_41784_();

        // Tooltip priority is primed, then active, then idle, with only one branch shown.
        if (nbt.m_128471_(TAG_RING_PRIMED)) {
            tooltip.add(Component.m_237113_("Primed! Hold Shift + Right-Click to claim the Forbidden Key.").m_130940_(ChatFormatting.LIGHT_PURPLE));
            return;
        }

        if (nbt.m_128471_(TAG_RING_ACTIVE)) {
            // For example, a stored count of 12 renders as "Challenge Active: 12/50 Rogue Kills".
            int kills = nbt.m_128451_(TAG_RING_KILLS);
            tooltip.add(Component.m_237113_("Challenge Active: " + kills + "/" + KILLS_REQUIRED + " Rogue Kills").m_130940_(ChatFormatting.DARK_RED));
            return;
        }

        tooltip.add(Component.m_237113_("Right-click to begin a 50-kill challenge against crimson rogue mobs.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Enemies dying near a crimson rogue summon endless reinforcements.").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Kills only count while the ring is carried.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
