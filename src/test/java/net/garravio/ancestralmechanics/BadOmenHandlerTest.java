/*
 * Checks that only a player's kill of a patrol leader gives that player the effect f_19594_, at 0
 * and 6000 ticks, while killing a non-leader, or a leader being killed by another mob, gives the
 * player nothing.
 */
package net.garravio.ancestralmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Killing a patrol leader gives the killer Bad Omen. */
class BadOmenHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Sets the patrol-leader flag before m_7967_ adds the vindicator to the level.
     */
    private static Vindicator vindicator(ServerLevel level, boolean leader) {
        Vindicator vindicator = EntityType.VINDICATOR.m_20615_(level);
        vindicator.setPatrolLeader(leader);
        level.m_7967_(vindicator);
        return vindicator;
    }

    @Test
    void killingAPatrolLeaderGivesBadOmen() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel level = player.m_284548_();

        vindicator(level, true).m_6469_(level.damageSources().m_269075_(player), 1000.0F);

        MobEffectInstance omen = player.m_21124_(MobEffects.f_19594_);
        assertEquals(0, omen.m_19564_());
        assertEquals(6000, omen.m_19557_());
    }

    @Test
    void otherKillsGiveNothing() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel level = player.m_284548_();

        // A non-leader killed by the player, then a leader killed by another vindicator; the
        // leader really dies, yet the player gets no effect.
        vindicator(level, false).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        Vindicator leader = vindicator(level, true);
        leader.m_6469_(level.damageSources().m_269333_(vindicator(level, false)), 1000.0F);

        assertEquals(true, leader.isDead());
        assertFalse(player.hasEffect(MobEffects.f_19594_));
    }
}
