/*
 * Adds random ancestral currency drops when a player kills a Monster while carrying a
 * CursedRiteItem that still has kills left. Each counted kill adds one to the book's
 * "CursedRiteKills" int. The book that reaches CursedRiteItem.MAX_KILLS announces it once, and
 * from then on it is skipped. A later book in the inventory can then take over. Three drops are
 * rolled on their own, and spawnDrop adds each one to the event's drop list at the mob's position.
 */
package net.garravio.ancestralenchants;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class CursedRiteHandler {

    @SubscribeEvent
    public static void onMobDrops(LivingDropsEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        if (!(event.getEntity() instanceof Monster)) return;

        ItemStack riteBook = ItemStack.f_41583_;
        // Checks every inventory slot by index and takes the first rite book below MAX_KILLS, so
        // full books are passed over.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof CursedRiteItem) {
                CompoundTag tag = stack.m_41784_();
                if (tag.m_128451_("CursedRiteKills") < CursedRiteItem.MAX_KILLS) {
                    riteBook = stack;
                    break;
                }
            }
        }

        if (riteBook.m_41619_()) return;

        CompoundTag tag = riteBook.m_41784_();
        int currentKills = tag.m_128451_("CursedRiteKills");
        tag.m_128405_("CursedRiteKills", currentKills + 1);

        // Comparing with == fires the message only on the kill that fills the book.
        if (currentKills + 1 == CursedRiteItem.MAX_KILLS) {
            player.m_5661_(Component.m_237113_("The Cursed Rite's bloodlust is sated. It will grant no more currencies.").m_130940_(ChatFormatting.RED), true);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12377_.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        }

        RandomSource random = player.m_217043_();

        // The three rolls are independent draws, so one kill can give all three items or none. The
        // chance of none is 0.92 × 0.8 × 0.6 ≈ 0.44.
        if (random.m_188501_() < 0.08f) {
            spawnDrop(event, new ItemStack(Moditems.ANCESTRAL_SHARD.get()));
        }

        if (random.m_188501_() < 0.2f) {
            spawnDrop(event, new ItemStack(Moditems.ANCESTRAL_STAR.get()));
        }

        if (random.m_188501_() < 0.4f) {
            spawnDrop(event, new ItemStack(Moditems.ANCESTRAL_QUARTZ.get()));
        }
    }

    private static void spawnDrop(LivingDropsEvent event, ItemStack stack) {
        if (stack.m_41619_()) return;
        ItemEntity itemEntity = new ItemEntity(event.getEntity().m_9236_(),
                event.getEntity().m_20185_(),
                event.getEntity().m_20186_(),
                event.getEntity().m_20189_(),
                stack);
        itemEntity.m_32060_();
        // Adding to the event's drop list, rather than spawning the entity directly, lets the item
        // fall with the mob's other drops.
        event.getDrops().add(itemEntity);
        if (!event.getEntity().m_9236_().f_46443_) {
            event.getEntity().m_9236_().m_5594_(null, event.getEntity().m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.5f, 2.0f);
        }
    }
}
