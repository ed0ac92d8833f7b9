/*
 * On the server, when a Vindicator's drops are collected, a random roll below 0.40 adds one
 * Moditems.ANCESTRAL_BOOK item entity to the event's drop list.
 */
package net.garravio.ancestralmechanics;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.garravio.ancestralenchants.Moditems;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VindicatorDropHandler {

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // 1. Server side only
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }

        // 2. Check if the entity is a Vindicator
        if (!(event.getEntity() instanceof Vindicator)) {
            return;
        }

        // 3. 40% Chance check
        if (event.getEntity().m_9236_().m_213780_().m_188501_() < 0.40f) {

            // The stack is built from the registered item at the moment of each drop.
            ItemStack dropStack = new ItemStack(Moditems.ANCESTRAL_BOOK.get());

            // Returns before any entity is created, so an empty stack never joins the drops.
            if (dropStack.m_41619_()) {
                return;
            }

            // The entity is placed at the Vindicator's coordinates and added to the event's drop
            // list rather than spawned directly, so it leaves along with the rest of the loot.
            ItemEntity itemEntity = new ItemEntity(
                    event.getEntity().m_9236_(),
                    event.getEntity().m_20185_(),
                    event.getEntity().m_20186_(),
                    event.getEntity().m_20189_(),
                    dropStack
            );

            itemEntity.m_32060_();

            event.getDrops().add(itemEntity);
        }
    }
}
