/*
 * Tests the Defiance Rune held in the main hand. kill spawns a mob and deals it a 1000-point hit
 * credited to the player. Using the rune locks the last kill's type and reports it in a message
 * with a percentage. Later kills of another type repeat until a new item counted by echoShards
 * appears, showing they can roll the locked type's loot.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Defiance Rune locks the last monster type killed; later kills of other types may drop its loot too. */
class DefianceRuneTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static ServerPlayer playerWithRune() {
        ServerPlayer player = new MinecraftServer(1L).m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.DEFIANCE_RUNE.get()));
        return player;
    }

    private static void kill(ServerPlayer player, EntityType<? extends LivingEntity> type) {
        LivingEntity mob = type.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(mob);
        // Damage comes from the player's own damage sources, so the kill is credited to them.
        mob.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
    }

    private static long echoShards(ServerLevel level) {
        long count = 0;
        // Walks every entity in the level and counts the item entities holding that one item.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof ItemEntity item && item.m_32055_().m_150930_(Items.f_220224_)) {
                count++;
            }
        }
        return count;
    }

    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void locksTheLastKillAndLaterKillsMayDropItsLoot() {
        ServerPlayer player = playerWithRune();
        kill(player, EntityType.f_20458_);
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        // The message gives the locked type's id and a percentage.
        assertEquals("Locked rune to: minecraft:husk (13%)", lastMessage(player));
        ServerLevel level = player.m_284548_();
        // Counting from the current total means only drops after the lock can end the loop.
        long before = echoShards(level);
        // Up to 300 kills of another type, stopping at the first new drop.
        for (int i = 0; i < 300 && echoShards(level) == before; i++) {
            kill(player, EntityType.f_20481_);
        }
        assertTrue(echoShards(level) > before, "a stray kill rolled the husk's loot");
    }

    @Test
    void withoutARecentKillTheRuneRefuses() {
        ServerPlayer player = playerWithRune();
        // A fresh player has killed nothing, so the use fails and says why.
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        assertEquals("No recent monster kill to lock.", lastMessage(player));
    }
}
