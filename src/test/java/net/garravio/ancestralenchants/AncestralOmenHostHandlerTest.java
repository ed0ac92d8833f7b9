/*
 * Checks the Omen Host mark given to monsters as they join a level. A marked host cancels its
 * first three deaths and adds one zombie each time. It ends with doubled max health at full health
 * and drops the Forbidden and Lucent keys on the fourth death. joinUntilHost keeps adding zombies
 * until one is marked, and count and drops tally the level's entities. Other cases check that
 * rejoin events do not roll again and that the level from Level.END gives no host in 6000 joins.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Omen Hosts: a rare monster that joins a level, survives three deaths and drops the keys on the fourth. */
class AncestralOmenHostHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** Monsters join one after another (the rest are discarded) until the 1/475 roll marks one. */
    static Zombie joinUntilHost(ServerLevel level) {
        // Each zombie is checked right after m_7967_, so the mark is set at join time. Non-hosts
        // are removed by m_146870_, so the counts below see only the host and its clones. Returns
        // null after 6000 tries; at the 1/475 chance named above, a host is missed in 6000 tries
        // with a probability of about e^-12.6, roughly 3 in a million.
        for (int i = 0; i < 6000; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(4.5D, 64.0D, 4.5D);
            level.m_7967_(zombie);
            if (zombie.getPersistentData().m_128471_("ancestral_omen_host")) {
                return zombie;
            }
            zombie.m_146870_();
        }
        return null;
    }

    static long count(ServerLevel level, Class<?> type) {
        // Walks every entity in m_8583_ and counts those of the given class, clones included.
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(type::isInstance).count();
    }

    static List<Item> drops(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
    }

    @Test
    void aHostRevivesThriceWithClonesThenDropsTheKeys() {
        MinecraftServer server = new MinecraftServer(475L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Zombie host = joinUntilHost(level);
        assertNotNull(host);
        assertNotNull(host.m_21124_(MobEffects.f_19607_));
        float maxHealth = host.m_21233_();

        for (int death = 1; death <= 3; death++) {
            host.f_19802_ = 0;
            host.m_6469_(level.damageSources().m_269075_(player), 10000.0F);
            assertTrue(host.m_6084_(), "death " + death + " is cancelled");
            // After death n the level holds the host plus n clones, e.g. 4 zombies after the
            // third.
            assertEquals(1 + death, count(level, Zombie.class));
        }
        // Max health has doubled over the three revives, and current health matches it.
        assertEquals(maxHealth * 2.0F, host.m_21233_());
        assertEquals(maxHealth * 2.0F, host.m_21223_(), "the fourth phase starts at full health");
        assertTrue(drops(level).isEmpty());

        host.f_19802_ = 0;
        host.m_6469_(level.damageSources().m_269075_(player), 10000.0F);
        assertFalse(host.m_6084_());
        List<Item> drops = drops(level);
        assertTrue(drops.contains(Moditems.FORBIDDEN_KEY.get()) && drops.contains(Moditems.LUCENT_KEY.get()), drops.toString());
    }

    @Test
    void monstersLoadedAgainWithTheirChunkAreNotRolledAgain() {
        MinecraftServer server = new MinecraftServer(475L);
        ServerLevel level = server.m_129783_();
        Zombie host = joinUntilHost(level);
        host.m_6469_(level.damageSources().m_269075_(server.m_6846_().placeNewPlayer(UUID.randomUUID())), 10000.0F);
        Zombie plain = EntityType.f_20501_.m_20615_(level);
        // Posts 6000 join events each, directly, with true as the third argument. Neither the
        // host's revive count nor the plain zombie's flag may change.
        for (int i = 0; i < 6000; i++) {
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(host, level, true));
            MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(plain, level, true));
        }
        // Still 1 from the single hit, so the reposted joins neither re-marked nor reset the host.
        assertEquals(1, host.getPersistentData().m_128451_("ancestral_omen_revives"));
        assertFalse(plain.getPersistentData().m_128471_("ancestral_omen_host"));
    }

    @Test
    void endMonstersNeverBecomeHosts() {
        ServerLevel end = new MinecraftServer(475L).m_129880_(Level.END);
        // 6000 joins in that level give no host.
        assertEquals(null, joinUntilHost(end));
    }
}
