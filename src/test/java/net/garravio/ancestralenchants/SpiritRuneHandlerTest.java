/*
 * Checks Spirit Rune summons. join spawns a mob at a given x, and spirits finds summons only by
 * their persistent-data flag. With one rune in slot 1, four player kills raise three spirits. Each
 * has its owner's UUID, one of five types, a "Spirit " name, reduced health, MobEffects.f_19606_
 * and the living zombie as target. A killed spirit drops no items or orbs, and spirits are gone
 * 300 ticks later or one tick after their owner dies. There are none for a kill before the rune is
 * carried, a kill by another mob, or three boss-type kills.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spirit Rune: hostile mobs a carrier kills rise as short-lived Spirit allies, as many as the runes allow. */
class SpiritRuneHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Every mob goes to height 64 and z 0.5, so x alone sets how close it is to the player.
     */
    private static <T extends Mob> T join(ServerLevel level, EntityType<T> type, double x) {
        T mob = type.m_20615_(level);
        mob.m_6034_(x, 64.0D, 0.5D);
        level.m_7967_(mob);
        return mob;
    }

    /**
     * Any mob carrying the summon flag counts, whatever its type or owner.
     */
    private static List<Mob> spirits(ServerLevel level) {
        return StreamSupport.stream(level.m_8583_().spliterator(), false)
                .filter(e -> e instanceof Mob mob && mob.getPersistentData().m_128471_(SpiritRuneHandler.TAG_SPIRIT_SUMMON))
                .map(e -> (Mob) e).toList();
    }

    @Test
    void killsRaiseWeakenedSpiritsUpToTheCapThatFadeAfter300Ticks() {
        MinecraftServer server = new MinecraftServer(3L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // The rune sits in inventory slot 1, not in the hand, so carrying it is enough.
        player.m_150109_().m_6836_(1, new ItemStack(Moditems.SPIRIT_RUNE.get()));
        // This zombie is never attacked; it stays alive as the target the spirits must pick.
        Zombie enemy = join(level, EntityType.f_20501_, 6.5D);

        // Four kills with one rune: the cap is three, so the fourth kill must raise nothing.
        for (int i = 0; i < 4; i++) {
            join(level, EntityType.f_20501_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        }
        List<Mob> spirits = spirits(level);
        assertEquals(3, spirits.size(), "one rune allows three");
        for (Mob spirit : spirits) {
            assertEquals(player.m_20148_(), spirit.getPersistentData().m_128342_(SpiritRuneHandler.TAG_SPIRIT_OWNER));
            // A spirit may be any of these five types, not necessarily the type of the mob that
            // died.
            assertTrue(Set.of(EntityType.f_20479_, EntityType.f_20524_, EntityType.f_20501_, EntityType.f_20566_, EntityType.f_20531_)
                    .contains(spirit.m_6095_()));
            assertTrue(spirit.m_5446_().getString().startsWith("Spirit "));
            // A fresh mob of the same type gives the full health to compare with: the spirit gets
            // 75 percent of it but never less than 8, so 20 becomes 15 while 8 would give 6 and be
            // raised to 8.
            float full = ((Mob) spirit.m_6095_().m_20615_(level)).m_21233_();
            assertEquals(Math.max(8.0F, full * 0.75F), spirit.m_21233_());
            assertNotNull(spirit.m_21124_(MobEffects.f_19606_));
            assertSame(enemy, spirit.m_5448_());
        }

        Mob slain = spirits.get(0);
        // All entities are recorded before the spirit is killed, so anything new afterwards must
        // be its drops; none may be an item or an experience orb.
        Set<Entity> before = new HashSet<>(StreamSupport.stream(level.m_8583_().spliterator(), false).toList());
        slain.m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        assertTrue(StreamSupport.stream(level.m_8583_().spliterator(), false)
                .noneMatch(e -> !before.contains(e) && (e instanceof ItemEntity || e instanceof ExperienceOrb)));

        // 250 ticks is inside the lifetime, so the two unkilled spirits remain; 60 more reach 310
        // ticks, past 300, and all are gone.
        for (int t = 0; t < 250; t++) {
            server.tickServer();
        }
        assertEquals(2, spirits(level).size());
        for (int t = 0; t < 60; t++) {
            server.tickServer();
        }
        assertEquals(0, spirits(level).size());
    }

    @Test
    void spiritsLeaveWithTheirOwner() {
        MinecraftServer server = new MinecraftServer(4L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(1, new ItemStack(Moditems.SPIRIT_RUNE.get()));
        join(level, EntityType.f_20501_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        assertEquals(1, spirits(level).size());
        // The owner is killed by a generic damage source, and a single tick must be enough for its
        // spirit to disappear.
        player.m_6469_(level.damageSources().generic(), 1000.0F);
        server.tickServer();
        assertEquals(0, spirits(level).size());
    }

    @Test
    void noSpiritWithoutARuneAPlayerKillOrFromABoss() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // This kill comes before the rune is given, so it must raise nothing.
        join(level, EntityType.f_20501_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        player.m_150109_().m_6836_(1, new ItemStack(Moditems.SPIRIT_RUNE.get()));
        Zombie other = join(level, EntityType.f_20501_, 6.5D);
        // With the rune now carried, a kill credited to another zombie still raises nothing.
        join(level, EntityType.f_20501_, 2.5D).m_6469_(level.damageSources().m_269333_(other), 1000.0F);
        // Three types treated here as bosses are killed by the player with the rune and must raise
        // no spirit either.
        join(level, EntityType.f_20496_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        join(level, EntityType.f_20565_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        join(level, EntityType.f_20528_, 2.5D).m_6469_(level.damageSources().m_269075_(player), 1000.0F);
        assertEquals(0, spirits(level).size());
    }
}
