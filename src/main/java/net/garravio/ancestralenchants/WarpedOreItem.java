/*
 * Turns a held ore into a one-shot deflector: on right-click, m_7203_ passes the hand to m_6672_,
 * and m_5922_ later copies every harmful effect on the player, removes those effects and any fire,
 * and applies the copies plus the same fire ticks to each Mob within 15 blocks whose m_5448_ is
 * that player. Sound and particles mark the player and each such mob. When something was
 * deflected, one ore is consumed unless the player's f_35937_ ability flag is set, and a 20-tick
 * cooldown follows. The nested handler separately seeds loot chests with the ore, marking each
 * chest in its persistent data so the roll happens at most once per chest.
 */
package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

public class WarpedOreItem extends Item {

    // Deflection radius for aggroed mobs
    private static final double DEFLECT_RADIUS = 15.0;
    // 29% chance to add Warped Ore to a loot chest
    private static final double CHEST_SPAWN_CHANCE = 0.29;
    // Tag to ensure we only check chests once
    private static final String CHEST_CHECKED_TAG = "WarpedOreChecked";

    public WarpedOreItem(Properties properties) {
        // The stack cap of 64 and RARE rarity are set on the given Properties before the
        // superclass receives them.
        super(properties.m_41487_(64).m_41497_(Rarity.RARE));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 20 ticks is one second at the game's 20 ticks per second, which matches the tooltip's
        // charge time and the cooldown set in m_5922_.
        return 20; // 1 second to charge
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only m_6672_ is called with the hand here and the stack is returned as it is; cost,
        // cooldown and effects are all handled in m_5922_.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        if (livingEntity instanceof Player player) {
            // All work requires f_46443_ to be false; otherwise the stack comes back unchanged
            // with no cost or cooldown.
            if (!level.f_46443_) {
                // Copies are taken before anything is removed, so duration, amplifier and both
                // boolean flags survive after the player's own instances are gone; only HARMFUL
                // effects are collected, so beneficial and neutral ones stay on the player.
                List<MobEffectInstance> effectsToDeflect = new ArrayList<>();
                for (MobEffectInstance effectInstance : player.m_21220_()) {
                    MobEffect effect = effectInstance.m_19544_();
                    if (effect.m_19483_() == MobEffectCategory.HARMFUL) {
                        effectsToDeflect.add(new MobEffectInstance(
                                effect,
                                effectInstance.m_19557_(),
                                effectInstance.m_19564_(),
                                effectInstance.m_19571_(),
                                effectInstance.m_19572_()
                        ));
                    }
                }

                // Fire moves as a tick count: for example, 80 remaining ticks on the player become
                // 80 ticks on every qualifying mob.
                int fireTicks = player.m_20094_();
                boolean hasFire = fireTicks > 0;

                // With nothing to pass on, the player sees a yellow message and the method returns
                // before sound, cost or cooldown, so an empty charge is free.
                if (effectsToDeflect.isEmpty() && !hasFire) {
                    player.m_5661_(Component.m_237113_("No negative effects to deflect.").m_130940_(ChatFormatting.YELLOW), true);
                    return stack;
                }

                // Removal goes by effect type, taken from the copied list rather than from the
                // player's collection.
                for (MobEffectInstance effect : effectsToDeflect) {
                    player.m_21195_(effect.m_19544_());
                }
                if (hasFire) {
                    player.m_20095_();
                }

                // The player's bounding box is grown by 15 on every side, so range is measured
                // from the box edges rather than from the player's centre.
                AABB searchBox = player.m_20191_().m_82400_(DEFLECT_RADIUS);
                // A mob counts only if m_6084_ holds and its m_5448_ is this exact player; mobs
                // targeting someone else or nothing are left alone.
                List<Mob> aggroedMobs = level.m_6443_(Mob.class, searchBox,
                        mob -> mob.m_6084_() && mob.m_5448_() == player);

                // If no mob qualifies, the player still loses the effects and fire and still pays
                // the ore and cooldown; nothing is passed on.
                if (!aggroedMobs.isEmpty()) {
                    for (Mob mob : aggroedMobs) {
                        // Each mob gets its own copy of each instance, so every mob receives the full
                        // original duration and ticks it down alone.
                        for (MobEffectInstance effect : effectsToDeflect) {
                            mob.m_7292_(new MobEffectInstance(effect.m_19544_(), effect.m_19557_(), effect.m_19564_(), effect.m_19571_(), effect.m_19572_()));
                        }
                        if (hasFire) {
                            mob.m_7311_(fireTicks);
                        }
                        // The per-mob sound uses pitch 0.5, below the 1.5 played at the player.
                        level.m_5594_(null, mob.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 1.0F, 0.5F);
                        if (level instanceof ServerLevel serverLevel) {
                            // Particles start at half the mob's m_20206_ height above its m_20186_
                            // position and are only spawned when the level is a ServerLevel.
                            serverLevel.m_8767_(
                                    ParticleTypes.f_123789_,
                                    mob.m_20185_(), mob.m_20186_() + (mob.m_20206_() * 0.5), mob.m_20189_(),
                                    10, 0.3, 0.4, 0.3, 0.1
                            );
                        }
                    }
                }

                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12288_, SoundSource.PLAYERS, 1.0F, 1.5F);
                if (level instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(
                            ParticleTypes.f_123789_,
                            player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                            20, 0.5, 0.8, 0.5, 0.1
                    );
                }

                // One ore is taken only after a successful deflect, and none when the player's
                // f_35937_ flag is set.
                if (!player.m_150110_().f_35937_) {
                    stack.m_41774_(1);
                }

                player.m_36335_().m_41524_(this, 20); // 1 second cooldown

                player.m_5661_(Component.m_237113_("Negative effects deflected!").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
            }
            return stack;
        }
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Hold Right-Click for 1 second to charge the ore.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Deflects all negative status effects and fire onto nearby aggroed mobs.")
                .m_130940_(ChatFormatting.AQUA));
    }

    // Adds Warped Ore to an empty slot of a loot chest, checked once per chest (29% chance).
    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class WarpedOreHandler {
        @SubscribeEvent
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            Level level = event.getLevel();
            if (level.f_46443_) return;

            BlockPos pos = event.getPos();
            if (!(level.m_8055_(pos).m_60734_() instanceof ChestBlock)) return;

            BlockEntity blockEntity = level.m_7702_(pos);
            if (!(blockEntity instanceof ChestBlockEntity chestEntity)) return;

            // Ensure we only check each chest once.
            CompoundTag persistentData = chestEntity.getPersistentData();
            if (persistentData.m_128441_(CHEST_CHECKED_TAG)) return;
            // The mark is written before the loot-table check, so a chest without a LootTable key
            // is also marked and never examined again, and a chest that loses its roll never gets
            // a second roll.
            persistentData.m_128379_(CHEST_CHECKED_TAG, true);
            chestEntity.m_6596_();

            // Only process chests that have a loot table
            CompoundTag nbt = blockEntity.m_187480_();
            // Only the presence of the LootTable key in the tag from m_187480_ is tested; its
            // value is not read.
            if (!nbt.m_128441_("LootTable")) return;

            // 29% chance.
            if (level.f_46441_.m_188500_() < CHEST_SPAWN_CHANCE) {
                // Find an empty slot and place Warped Ore.
                for (int i = 0; i < chestEntity.m_6643_(); i++) {
                    // If m_188500_ gives 0.2, then 0.2 < 0.29 and one ore goes into the first
                    // empty slot; 0.5 places nothing. A full chest also gets nothing but stays
                    // marked.
                    if (chestEntity.m_8020_(i).m_41619_()) {
                        chestEntity.m_6836_(i, new ItemStack(Moditems.WARPED_ORE.get()));
                        break;
                    }
                }
            }
        }
    }
}
