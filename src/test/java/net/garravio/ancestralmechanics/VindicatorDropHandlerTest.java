/*
 * Kills 100 vindicators at one spot with a damage source built from a player. It then counts the
 * Ancestral Book item entities lying around that spot. With the 40% that the class comment states,
 * about 40 books are expected, and the test passes on 25 to 55, a window 15 wide on each side.
 */
package net.garravio.ancestralmechanics;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vindicators drop an Ancestral Book 40% of the time. */
class VindicatorDropHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void aboutFortyPercentOfVindicatorsDropABook() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel level = player.m_284548_();

        for (int kill = 0; kill < 100; kill++) {
            Vindicator vindicator = EntityType.VINDICATOR.m_20615_(level);
            vindicator.m_6034_(1000.5, 64, 1000.5);
            level.m_7967_(vindicator);
            // The hit of 1000 is far beyond a vindicator's health, so each call is meant to end
            // one mob. The source is built from the player placed on the server.
            vindicator.m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        }

        // The box reaches 10 blocks each way from 1000.5, 64, 1000.5, so it catches drops
        // scattered near the kill spot and nothing elsewhere in the level.
        int books = level.m_6443_(ItemEntity.class, new AABB(990, 54, 990, 1010, 74, 1010),
                item -> item.m_32055_().m_41720_() == Moditems.ANCESTRAL_BOOK.get()).size();
        assertTrue(books >= 25 && books <= 55, books + " books from 100 vindicators");
    }
}
