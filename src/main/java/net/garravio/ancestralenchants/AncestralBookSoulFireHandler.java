/*
 * Turns tossed ancestral books into reward items when they rest in a particular block. The toss
 * event adds each book entity to a shared concurrent set, and at the end of every 20th server tick
 * that set is walked. Removed entities are dropped from it, and any book whose block position
 * holds Blocks.f_50084_ is transformed and dropped too. A book with a crystal-type enchantment
 * yields one shard, and any other assigned enchantment yields one or two quartz, after which the
 * book entity is discarded.
 */
package net.garravio.ancestralenchants;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class AncestralBookSoulFireHandler {

    // Tossed books awaiting a soul fire check
    private static final Set<ItemEntity> trackedBooks = ConcurrentHashMap.newKeySet();

    @SubscribeEvent
    public static void onBookTossed(ItemTossEvent event) {
        ItemEntity itemEntity = event.getEntity();
        // Only tossed stacks whose item is an AncestralBookItem are tracked.
        if (itemEntity.m_32055_().m_41720_() instanceof AncestralBookItem) {
            trackedBooks.add(itemEntity);
        }
    }

    // Only check every 20 ticks in server (roughly once per 1 second)
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs in the END phase and only on ticks whose count is a multiple of 20, e.g. tick
        // 40 but not tick 41.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.getServer().m_129921_() % 20 != 0) return;

        if (trackedBooks.isEmpty()) return;

        Iterator<ItemEntity> iterator = trackedBooks.iterator();
        while (iterator.hasNext()) {
            ItemEntity bookEntity = iterator.next();
            // Remove dead or despawned items
            if (bookEntity.m_213877_()) {
                iterator.remove();
                continue;
            }
            // Only books in a ServerLevel are checked; a book anywhere else stays in the set.
            if (bookEntity.m_9236_() instanceof ServerLevel serverLevel) {
                BlockPos pos = bookEntity.m_20183_();
                if (serverLevel.m_8055_(pos).m_60713_(Blocks.f_50084_)) {
                    transformBook(bookEntity, serverLevel);
                    // The entry is removed even when transformBook returned early for a book with
                    // no enchantment, so such a book is not checked again.
                    iterator.remove();
                }
            }
        }
    }

    private static void transformBook(ItemEntity bookEntity, ServerLevel world) {
        ItemStack stack = bookEntity.m_32055_();
        BlockPos pos = bookEntity.m_20183_();

        Enchantment ench = AncestralBookItem.getAssignedEnchantment(stack);
        if (ench == null) return; // Fail safe

        var type = EnchantmentUtil.getUpgradeType(ench);
        ItemStack rewardStack;
        if (type == EnchantmentUtil.EnchantUpgradeType.CRYSTAL) {
            // Crystal-type books give exactly one shard; every other type gives quartz.
            rewardStack = new ItemStack(Moditems.ANCESTRAL_SHARD.get(), 1);
        } else {
            int quartzAmount = 1 + world.f_46441_.m_188503_(2); // 1d2 = 1 or 2
            rewardStack = new ItemStack(Moditems.ANCESTRAL_QUARTZ.get(), quartzAmount);
        }

        // Play sound effect
        world.m_5594_(null, pos, SoundEvents.f_12404_, SoundSource.BLOCKS, 1.0f, 1.2f);
        // Particle effects
        spawnTransformationParticles(world, pos);
        // Spawn reward and remove book
        ItemEntity rewardEntity = new ItemEntity(
            world, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
            rewardStack
        );
        // A small random sideways push within ±0.05 and 0.25 upward makes the reward pop out of
        // the block.
        rewardEntity.m_20334_(
            (world.f_46441_.m_188500_() - 0.5) * 0.1,
            0.25,
            (world.f_46441_.m_188500_() - 0.5) * 0.1
        );
        world.m_7967_(rewardEntity);
        // The reward is added to the world before the book entity is discarded.
        bookEntity.m_146870_();
    }

    private static void spawnTransformationParticles(ServerLevel world, BlockPos pos) {
        // 15 particles around the block centre, each offset up to ±0.5 blocks horizontally and 0
        // to 0.5 blocks upward.
        for (int i = 0; i < 15; ++i) {
            world.m_8767_(
                ParticleTypes.f_123746_,
                pos.m_123341_() + 0.5 + (world.f_46441_.m_188500_() - 0.5),
                pos.m_123342_() + 0.5 + world.f_46441_.m_188500_() * 0.5,
                pos.m_123343_() + 0.5 + (world.f_46441_.m_188500_() - 0.5),
                0, 0.0, 0.1, 0.0, 0.5
            );
        }
    }
}
