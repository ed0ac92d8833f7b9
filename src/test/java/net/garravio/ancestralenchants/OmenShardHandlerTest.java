/*
 * Tests spawn zombies until one joins the level already flagged with OMEN_CHAIN. They then kill
 * chain hosts with huge damage and count shards, living monsters and the next flagged host, each
 * found by scanning every entity in the level. Marking on join is random, so joinUntilChained
 * retries many times. The stage number and the player UUID in each host's persistent data link
 * every new host to the previous kill.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The omen chain: a marked monster killed by a player drops a shard and passes the chain on, four hosts long. */
class OmenShardHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static Zombie joinUntilChained(ServerLevel level) {
        // Up to 2000 tries, all at the same spot. Each unmarked zombie goes through m_146870_
        // before the next try. The method returns null if no try is marked, which the caller's
        // assertNotNull then reports.
        for (int i = 0; i < 2000; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(3.5D, 64.0D, 3.5D);
            level.m_7967_(zombie);
            if (zombie.getPersistentData().m_128471_(OmenShardHandler.OMEN_CHAIN)) {
                return zombie;
            }
            zombie.m_146870_();
        }
        return null;
    }

    private static long aliveMonsters(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof Monster && e.m_6084_()).count();
    }

    private static long shards(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof ItemEntity item
                && item.m_32055_().m_41720_() == Moditems.OMEN_SHARD.get()).count();
    }

    /**
     * Returns the first living monster whose chain flag is set and whose stage equals the given
     * number, or null. This lets the test find the successor without a reference to it.
     */
    private static Monster chainedAtStage(ServerLevel level, int stage) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(e -> e instanceof Monster && e.m_6084_()
                        && ((Monster) e).getPersistentData().m_128471_(OmenShardHandler.OMEN_CHAIN)
                        && ((Monster) e).getPersistentData().m_128451_(OmenShardHandler.OMEN_CHAIN_STAGE) == stage)
                .map(e -> (Monster) e).findFirst().orElse(null);
    }

    @Test
    void playerKillsCarryTheChainThroughFourHosts() {
        MinecraftServer server = new MinecraftServer(60L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Monster host = joinUntilChained(level);
        for (int stage = 0; stage < 4; stage++) {
            assertNotNull(host, "stage " + stage);
            long before = aliveMonsters(level);
            // 10000 damage credited to the player kills the host in a single call.
            host.m_6469_(level.damageSources().m_269075_(player), 10000.0F);
            assertFalse(host.m_6084_());
            assertEquals(stage + 1, shards(level));
            Monster next = chainedAtStage(level, stage + 1);
            if (stage < 3) {
                // For stages 0, 1 and 2, the count loses the dead host and gains two; for example,
                // 3 living before becomes 4 after. A stage+1 host carrying the killer's UUID must
                // also exist.
                assertEquals(before - 1 + 2, aliveMonsters(level), "two support mobs");
                assertNotNull(next);
                assertEquals(player.m_20148_(), next.getPersistentData().m_128342_(OmenShardHandler.OMEN_CHAIN_PLAYER));
            } else {
                // At stage 3 the fourth shard drops, but nothing spawns and no stage 4 host
                // exists, so the chain stops after four hosts.
                assertEquals(before - 1, aliveMonsters(level));
                assertNull(next);
            }
            host = next;
        }
    }

    @Test
    void aKillByNoPlayerOnlyClearsTheChain() {
        ServerLevel level = new MinecraftServer(60L).m_129783_();
        Zombie host = joinUntilChained(level);
        Zombie other = EntityType.f_20501_.m_20615_(level);
        level.m_7967_(other);
        long before = aliveMonsters(level);
        // Damage is credited to the other zombie, so this is a kill by no player: the flag is
        // cleared, no shard drops and no mob spawns.
        host.m_6469_(level.damageSources().m_269333_(other), 10000.0F);
        assertFalse(host.m_6084_());
        assertFalse(host.getPersistentData().m_128471_(OmenShardHandler.OMEN_CHAIN));
        assertEquals(0, shards(level));
        assertEquals(before - 1, aliveMonsters(level));
    }

    @Test
    void monstersLoadedAgainWithTheirChunkKeepTheirStage() {
        MinecraftServer server = new MinecraftServer(60L);
        ServerLevel level = server.m_129783_();
        joinUntilChained(level).m_6469_(level.damageSources().m_269075_(server.m_6846_().placeNewPlayer(UUID.randomUUID())), 10000.0F);
        Monster next = chainedAtStage(level, 1);
        Zombie plain = EntityType.f_20501_.m_20615_(level);
        for (int i = 0; i < 2000; i++) {
            // Posting each join event 2000 times with the third argument true gives random marking
            // many chances. The stage-1 host must keep stage 1, and the plain zombie must never
            // pick up the chain.
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(next, level, true));
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(plain, level, true));
        }
        assertEquals(1, next.getPersistentData().m_128451_(OmenShardHandler.OMEN_CHAIN_STAGE));
        assertFalse(plain.getPersistentData().m_128471_(OmenShardHandler.OMEN_CHAIN));
    }
}
