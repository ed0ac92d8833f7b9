/*
 * Follows the Runic Ring from first use to payout on a simulated server: a use marks the stack's
 * tag active, runic kills made through RunicEnchantHandlerTest.killRunic turn it primed, and a
 * second use followed by twenty ticks drops a reward set and empties the hand. Another test shows
 * an active ring ignores a repeat use and kills of plain monsters, and a third that the ring can
 * drop from a zombie's death. Results are read from the stack tag, the player's chat messages and
 * item entities near the player.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Runic Ring: 100 runic kills prime it; a primed ring held in use for 20 ticks pays out and is spent. */
class RunicRingItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Puts the ring in a fresh player's main hand before any use.
     */
    private static ServerPlayer holding(MinecraftServer server, ItemStack ring) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, ring);
        return player;
    }

    /**
     * The latest chat message; it throws if the player has received none.
     */
    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    static List<Item> itemsAround(ServerPlayer player) {
        // Items of every item entity within 4 blocks of the player's box, duplicates kept.
        return player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(4), e -> true).stream()
                .map(e -> e.m_32055_().m_41720_()).toList();
    }

    @Test
    void hundredRunicKillsPrimeTheRingWhichPaysOutAfterTwentyTicksOfUse() {
        MinecraftServer server = new MinecraftServer(21L);
        ItemStack ring = new ItemStack(Moditems.RUNIC_RING.get());
        ServerPlayer player = holding(server, ring);
        player.useItem(InteractionHand.MAIN_HAND);
        // The same tag object is checked again after the kills, so priming must change it in
        // place.
        CompoundTag tag = ring.m_41783_();
        assertTrue(tag.m_128471_(RunicRingItem.TAG_RING_ACTIVE));
        assertEquals("Runic Challenge activated! Slay 100 monsters.", last(player));

        // 100 runic kills, the number the activation message asks for; the ring then leaves the
        // active state and is primed.
        RunicEnchantHandlerTest.killRunic(player, 100);
        assertTrue(tag.m_128471_(RunicRingItem.TAG_RING_PRIMED));
        assertFalse(tag.m_128471_(RunicRingItem.TAG_RING_ACTIVE));
        assertEquals("The Runic Ring is primed! Right-Click to claim your reward.", last(player));

        player.useItem(InteractionHand.MAIN_HAND);
        // After 19 ticks of use no reward lies around; the 20th tick drops the five items and the
        // ring is gone from the hand.
        for (int i = 0; i < 19; i++) {
            server.tickServer();
        }
        assertFalse(itemsAround(player).contains(Moditems.BOSS_RUNE.get()));
        server.tickServer();
        List<Item> rewards = itemsAround(player);
        assertTrue(rewards.containsAll(List.of(Items.f_220224_, Moditems.SCULK_CHALICE.get(), Items.f_42110_,
                Moditems.NIGHTMARE_ASH.get(), Moditems.BOSS_RUNE.get())), rewards.toString());
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void anActiveRingIgnoresASecondUseAndPlainKills() {
        MinecraftServer server = new MinecraftServer(22L);
        ItemStack ring = new ItemStack(Moditems.RUNIC_RING.get());
        ServerPlayer player = holding(server, ring);
        player.useItem(InteractionHand.MAIN_HAND);
        int messages = player.messages.size();
        // A second use while active adds no message and does not start using the item.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(messages, player.messages.size());
        assertFalse(player.isUsingItem());

        for (int i = 0; i < 20; i++) {
            Zombie zombie = RunicEnchantHandlerTest.spawnZombie(player, 3);
            // Only zombies isRunic rejects are killed, and the kill counter must stay at 0.
            if (!RunicEnchantHandler.isRunic(zombie)) {
                zombie.m_6469_(player.m_9236_().damageSources().m_269075_(player), 1000f);
            }
        }
        assertEquals(0, ring.m_41783_().m_128451_(RunicRingItem.TAG_RING_KILLS));
    }

    @Test
    void aMonsterDeathSometimesDropsARunicRing() {
        MinecraftServer server = new MinecraftServer(23L);
        ServerLevel level = server.m_129783_();
        boolean dropped = false;
        // Up to 3000 zombies killed at (0, 64, 0) by a generic source with no player involved; the
        // loop ends at the first Runic Ring found within 1 block.
        for (int i = 0; i < 3000 && !dropped; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(0, 64, 0);
            level.m_7967_(zombie);
            zombie.m_6469_(level.damageSources().generic(), 1000f);
            dropped = level.m_6443_(ItemEntity.class, zombie.m_20191_().m_82400_(1),
                    e -> e.m_32055_().m_41720_() == Moditems.RUNIC_RING.get()).size() > 0;
        }
        assertTrue(dropped);
    }
}
