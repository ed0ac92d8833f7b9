/*
 * Spawns zombies until the mod turns one into a Nightmare, then checks its stats, its boss bar,
 * the decoy waves its hits bring and what it drops. joinUntilNightmare adds zombies one by one
 * until one carries TAG_NIGHTMARE. decoys and drops read the live zombies and the item entities
 * back out of the level. The tests cover a full fight, a chunk reload that must restore the bar
 * without restoring health, and a rare chalice drop.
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
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Nightmare mobs: a rare, strengthened monster with a red bar, decoys at 75/50/25% and ash at death. */
class NightmareClassTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static Zombie joinUntilNightmare(ServerLevel level) {
        // Up to 3000 tries at the same spot; a null return fails the callers, through
        // assertNotNull in the first test and a null dereference in the others.
        for (int i = 0; i < 3000; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(level);
            zombie.m_6034_(2.5D, 64.0D, 2.5D);
            level.m_7967_(zombie);
            if (zombie.getPersistentData().m_128471_(NightmareClass.TAG_NIGHTMARE)) {
                return zombie;
            }
            zombie.m_146870_();
        }
        return null;
    }

    private static List<Zombie> decoys(ServerLevel level, Zombie nightmare) {
        // Counts zombies other than the Nightmare that pass m_6084_, so the decoy killed below
        // drops out of the count.
        return StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(e -> e instanceof Zombie && e != nightmare && e.m_6084_()).map(e -> (Zombie) e).toList();
    }

    private static List<ItemStack> drops(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_()).toList();
    }

    @Test
    void aNightmareShowsItsBarSplitsIntoDecoysAndDropsAsh() {
        MinecraftServer server = new MinecraftServer(150L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Zombie nightmare = joinUntilNightmare(level);
        assertNotNull(nightmare);
        // 90 max health makes each 22.5 hit exactly a quarter of it.
        assertEquals(90.0F, nightmare.m_21233_());
        assertEquals(90.0F, nightmare.m_21223_());
        assertEquals(1.0D, nightmare.m_21133_(Attributes.f_22278_));
        assertNotNull(nightmare.m_21124_(MobEffects.f_19607_));
        assertNotNull(nightmare.m_21124_(MobEffects.f_19619_));
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        ServerBossEvent bar = player.bossBars.iterator().next();
        assertEquals(BossEvent.BossBarColor.RED, bar.getColor());

        // Each hit to 75%, 50% and 25% brings its wave of two decoys.
        int[] decoysAfterHit = {2, 4, 6};
        for (int hit = 0; hit < 3; hit++) {
            nightmare.f_19802_ = 0;
            // Hits of 22.5 take 90 to 67.5, 45 and 22.5, the 75%, 50% and 25% marks, which is why
            // the bar's progress ends at 0.25.
            nightmare.m_6469_(level.damageSources().m_269075_(player), 22.5F);
            assertEquals(decoysAfterHit[hit], decoys(level, nightmare).size(), "hit " + hit);
        }
        assertEquals(0.25F, bar.getProgress(), 1e-4);
        Zombie decoy = decoys(level, nightmare).get(0);
        // A decoy dies to a single point of damage and must leave no item entities.
        decoy.m_6469_(level.damageSources().m_269075_(player), 1.0F);
        assertFalse(decoy.m_6084_());
        assertTrue(drops(level).isEmpty());

        nightmare.f_19802_ = 0;
        nightmare.m_6469_(level.damageSources().m_269075_(player), 22.5F);
        assertFalse(nightmare.m_6084_());
        // Six decoys, less the one killed, leaves five; the killing hit adds none.
        assertEquals(5, decoys(level, nightmare).size(), "no wave is left for the killing hit");
        ItemStack ash = drops(level).stream().filter(s -> s.m_41720_() == Moditems.NIGHTMARE_ASH.get()).findFirst().orElseThrow();
        // The Nightmare's ash comes as a single stack of 2.
        assertEquals(2, ash.m_41613_());
        assertTrue(player.bossBars.isEmpty());
    }

    @Test
    void aNightmareWhoseChunkReloadsGetsItsBarBack() {
        MinecraftServer server = new MinecraftServer(152L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Zombie nightmare = joinUntilNightmare(level);
        // Health drops to 80 before the unload, so a rejoin that set it back to the 90 maximum
        // would show up here.
        nightmare.m_6469_(level.damageSources().generic(), 10.0F);
        // Removing the entity as unloaded to its chunk, clearing the flag and adding it again
        // stands in for a chunk reload.
        nightmare.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        nightmare.unsetRemoved();
        level.m_7967_(nightmare);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertEquals(1, player.bossBars.size());
        assertEquals(80.0F, nightmare.m_21223_(), "not healed again");
    }

    @Test
    void aChaliceFallsFromSomeNightmares() {
        ServerLevel level = new MinecraftServer(151L).m_129783_();
        boolean chalice = false;
        // Up to 40 Nightmares are killed outright in the same level, stopping at the first common
        // chalice among the item entities; drops from earlier kills stay and count too.
        for (int i = 0; i < 40 && !chalice; i++) {
            joinUntilNightmare(level).m_6469_(level.damageSources().generic(), 1000.0F);
            chalice = drops(level).stream().anyMatch(s -> s.m_41720_() == Moditems.COMMON_CHALICE.get());
        }
        assertTrue(chalice);
    }
}
