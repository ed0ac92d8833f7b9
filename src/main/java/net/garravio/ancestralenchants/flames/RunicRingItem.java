/*
 * Runs a kill-challenge ring whose state lives in three tag keys on the stack: inactive, active
 * with a kill counter, or primed. Right-clicking an inactive ring activates it and zeroes the
 * counter. Right-clicking a primed ring starts a timed use, and when that use finishes on the
 * server the player gets rewards, particles and a sound, and the ring is consumed. The tooltip
 * reads the same keys to show the current state. A nested Forge-bus handler adds rare drops when
 * monsters die: new rings, plus Dreadmire rings for players carrying an active ring.
 */
package net.garravio.ancestralenchants.flames;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.garravio.ancestralenchants.Moditems;

import org.jetbrains.annotations.Nullable;

/**
 * Challenge ring:
 *  - Right-click: activate a runic challenge against monsters.
 *  - Once the ring is primed (NBT flag), using it gives rewards and consumes the ring.
 */
public class RunicRingItem extends Item {

    /**
     * These keys hold the challenge state in the stack's tag: an active flag, a kill counter and a
     * primed flag. A stack lacking a key reads as false or 0, so a fresh ring starts inactive and
     * unprimed.
     */
    public static final String TAG_RING_ACTIVE = "runic_ring_active";
    public static final String TAG_RING_KILLS  = "runic_ring_kills";
    public static final String TAG_RING_PRIMED = "runic_ring_primed";

    public RunicRingItem(Properties properties) {
        super(properties.m_41487_(1).m_41503_(1)); // single use reward item
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 20;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    /**
     * Primed is checked before active, so a primed ring always takes the reward path whatever its
     * active flag says. An active but unprimed ring falls through to the last return without
     * touching its tag, so a second right-click cannot reset the kill count mid-challenge.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack heldItem = player.m_21120_(hand);
        CompoundTag tag = heldItem.m_41784_();

        // A primed ring starts being used; rewards are given when use finishes
        if (tag.m_128471_(TAG_RING_PRIMED)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(heldItem);
        } else if (!tag.m_128471_(TAG_RING_ACTIVE)) {
            // The flag is set and the counter zeroed together, so each new challenge shows 0/100
            // in the tooltip.
            tag.m_128379_(TAG_RING_ACTIVE, true);
            tag.m_128405_(TAG_RING_KILLS, 0);
            player.m_5661_(
                    Component.m_237113_("Runic Challenge activated! Slay 100 monsters.")
                            .m_130940_(ChatFormatting.GOLD), true
            );
            return InteractionResultHolder.m_19090_(heldItem);
        }
        return InteractionResultHolder.m_19098_(heldItem);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Rewards go only to players, and only when the level's f_46443_ flag is false; any other
        // call returns the stack untouched.
        if (entity instanceof Player player && !level.f_46443_) {
            CompoundTag tag = stack.m_41784_();
            // A stack without the primed flag is returned unchanged, so finishing use of an
            // unprimed ring grants nothing.
            if (tag.m_128471_(TAG_RING_PRIMED)) {
                giveRewards(player);
                if (level instanceof ServerLevel serverLevel) {
                    // Spawns 30 particles one block above the player with a 0.5 spread on each
                    // axis and speed 0.05. These effects need the ServerLevel cast, while the
                    // rewards above do not.
                    serverLevel.m_8767_(ParticleTypes.f_175833_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 30, 0.5, 0.5, 0.5, 0.05);
                    serverLevel.m_5594_(null, player.m_20183_(), SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
                }
                // Shrinking by one after the rewards removes the ring, and the same stack object
                // is returned.
                stack.m_41774_(1);
            }
        }
        return stack;
    }

    /**
     * Rewards are a fixed set plus independent chance rolls. The fixed set is one Items.f_220224_,
     * one SCULK_CHALICE, two Items.f_42110_, three NIGHTMARE_ASH and one BOSS_RUNE. Each chance
     * compares a separate draw from the player's random source against its threshold.
     */
    private void giveRewards(Player player) {
        player.m_19983_(new ItemStack(Items.f_220224_));
        player.m_19983_(new ItemStack(Moditems.SCULK_CHALICE.get()));

        if (player.m_217043_().m_188501_() < 0.5f) {
            player.m_19983_(new ItemStack(Moditems.HEALTH_RUNE.get()));
        }

        // HIDE_RUNE is rolled here at 0.25 and again below at 0.45, so one claim can give zero,
        // one or two of them. The chance of at least one is 1 − 0.75 × 0.55 = 0.5875.
        if (player.m_217043_().m_188501_() < 0.25f) {
            player.m_19983_(new ItemStack(Moditems.HIDE_RUNE.get()));
        }
        player.m_19983_(new ItemStack(Items.f_42110_, 2));
        if (player.m_217043_().m_188501_() < 0.15f) {
            player.m_19983_(new ItemStack(Moditems.ABYSSAL_RUNE.get()));
        }

        if (player.m_217043_().m_188501_() < 0.45f) {
            player.m_19983_(new ItemStack(Moditems.HIDE_RUNE.get()));
        }
        if (player.m_217043_().m_188501_() < 0.45f) {
            player.m_19983_(new ItemStack(Moditems.DEFIANCE_RUNE.get()));
        }
        player.m_19983_(new ItemStack(Moditems.NIGHTMARE_ASH.get(), 3));
        player.m_19983_(new ItemStack(Moditems.BOSS_RUNE.get()));

        // DREADMIRE_RING can come from this 0.45 roll and also from the kill drop below.
        if (player.m_217043_().m_188501_() < 0.45f) {
            player.m_19983_(new ItemStack(Moditems.DREADMIRE_RING.get()));
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Primed text takes priority over active text. The kill count is read straight from the
        // tag, so 37 shows 'Challenge Active: 37/100 Runic Kills'; the 100 here is only display
        // text.
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128471_(TAG_RING_PRIMED)) {
            tooltip.add(Component.m_237113_("Primed! Right-Click to claim rewards.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else if (tag.m_128471_(TAG_RING_ACTIVE)) {
            int kills = tag.m_128451_(TAG_RING_KILLS);
            tooltip.add(Component.m_237113_("Challenge Active: " + kills + "/100 Runic Kills").m_130940_(ChatFormatting.GOLD));
        } else {
            tooltip.add(Component.m_237113_("Right-click to begin a 100-kill challenge against runic enemies for magical rewards.").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("Upon completion, it primes for reward retrieval.").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * A static nested class on the Forge bus, so it handles the drops of every living entity,
     * apart from any ring instance.
     */
    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class RunicRingDrops {
        @SubscribeEvent
        public static void onLivingDrops(LivingDropsEvent event) {
            // Drops are added only when the entity's level does not report client side.
            if (event.getEntity().m_9236_().m_5776_()) return;
            if (event.getEntity() instanceof Monster monster) {
                // This early return also skips the player-kill check below, so a monster under the
                // 10.0 threshold can yield neither ring.
                if (monster.m_21233_() < 10.0f) {
                    return;// Only drops from monsters with >= 10 max HP
                }
                // A 0.008 roll gives about one ring per 125 qualifying monster deaths, whatever
                // caused the death.
                if (event.getEntity().m_9236_().m_213780_().m_188501_() < 0.008f) {
                    ItemStack itemStack = new ItemStack(Moditems.RUNIC_RING.get());
                    ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), itemStack);
                    itemEntity.m_32060_();
                    event.getDrops().add(itemEntity);
                }
                // The second drop needs a Player as the source's entity; kills without one skip
                // the inventory scan.
                if (event.getSource().m_7639_() instanceof Player player) {
                    // Check if player has an active Runic Ring
                    boolean hasActiveRunicRing = false;
                    // Scans every slot and stops at the first ring whose active flag is set.
                    for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
                        ItemStack stack = player.m_150109_().m_8020_(i);
                        if (stack.m_41720_() instanceof RunicRingItem && stack.m_41784_().m_128471_(RunicRingItem.TAG_RING_ACTIVE)) {
                            hasActiveRunicRing = true;
                            break;
                        }
                    }
                    // The scan runs before the draw, so only players holding an active ring roll.
                    // At 0.005 that is about one in 200 such kills.
                    if (hasActiveRunicRing && event.getEntity().m_9236_().m_213780_().m_188501_() < 0.005f) {
                        ItemStack dreadmireRing = new ItemStack(Moditems.DREADMIRE_RING.get());
                        ItemEntity dreadmireEntity = new ItemEntity(event.getEntity().m_9236_(), event.getEntity().m_20185_(), event.getEntity().m_20186_(), event.getEntity().m_20189_(), dreadmireRing);
                        dreadmireEntity.m_32060_();
                        event.getDrops().add(dreadmireEntity);
                    }
                }
            }
        }
    }
}
