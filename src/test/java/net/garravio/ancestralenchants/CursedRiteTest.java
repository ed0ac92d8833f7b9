/*
 * Plays out the Cursed Rite held in the main hand. kill spawns zombies beside the player, strikes
 * them down and gathers the ritual currencies among their drops, while the rite's tag counts kills
 * under CursedRiteKills. Before 30 kills a use does not start. At 30 the rite announces it grants
 * no more currencies, and 20 ticks of use then turn it into a Boss Rune.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cursed Rite (ancestral_key): 30 monster kills drop ritual currencies, then 20 ticks of use make a Boss Rune. */
class CursedRiteTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** The player kills {@code count} zombies (striking again while one still stands); returns the currencies dropped (the drops are cleared). */
    private static List<Item> kill(ServerPlayer player, int count) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Only these three items are reported back; every other drop in the area is removed too.
        List<Item> currencies = List.of(Moditems.ANCESTRAL_SHARD.get(), Moditems.ANCESTRAL_STAR.get(), Moditems.ANCESTRAL_QUARTZ.get());
        List<Item> dropped = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
            level.m_7967_(zombie);
            for (int hit = 0; hit < 5 && zombie.m_6084_(); hit++) {
                zombie.m_6469_(level.damageSources().m_269075_(player), 1000f);
            }
            // Drops within 1 block of the zombie's box are gathered and all discarded, so the next
            // kill's search sees only its own.
            for (ItemEntity drop : level.m_6443_(ItemEntity.class, zombie.m_20191_().m_82400_(1), e -> true)) {
                if (currencies.contains(drop.m_32055_().m_41720_())) {
                    dropped.add(drop.m_32055_().m_41720_());
                }
                drop.m_146870_();
            }
        }
        return dropped;
    }

    @Test
    void thirtyKillsDropCurrenciesThenTheRiteTurnsIntoABossRune() {
        MinecraftServer server = new MinecraftServer(61L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack rite = new ItemStack(Moditems.ANCESTRAL_KEY.get());
        player.m_21008_(InteractionHand.MAIN_HAND, rite);

        // 29 kills yield at least one currency and stop one short of the limit.
        assertFalse(kill(player, 29).isEmpty());
        assertEquals(29, rite.m_41783_().m_128451_("CursedRiteKills"));
        player.useItem(InteractionHand.MAIN_HAND);
        // Short of 30 kills, using the rite does not start a use.
        assertFalse(player.isUsingItem());

        kill(player, 1);
        assertEquals("The Cursed Rite's bloodlust is sated. It will grant no more currencies.",
                player.messages.get(player.messages.size() - 1).getString());
        // Shards come from nothing else here (the loot modifiers add stars and quartz on their own).
        assertFalse(kill(player, 20).contains(Moditems.ANCESTRAL_SHARD.get()));
        // The count stays at 30 after the 20 further kills.
        assertEquals(30, rite.m_41783_().m_128451_("CursedRiteKills"));

        // With the count reached the use starts, and 20 server ticks finish it, leaving a Boss
        // Rune in the main hand.
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertEquals(Moditems.BOSS_RUNE.get(), player.m_21205_().m_41720_());
    }
}
