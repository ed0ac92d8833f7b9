/*
 * Tests the mod's mob-drop rules by killing fresh mobs with a damage source built from a player
 * and noting the item entities that each death adds. World builds a server, sets one day time on
 * every level it has, and places one player. dropsOfDeath compares the level's entities before and
 * after a single kill and removes what was added, so drops never pile up from one kill to the
 * next. dropping counts the kills that yield an item, while drops stops at the first one. The
 * tests vary day time, dimension, max health, mob type, killer and spawner origin, and expect zero
 * drops in the cases they exclude.
 */
package net.garravio.ancestralspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mob-drop global loot modifiers, as their data sets them (quartz 0.125, star 0.05, crystal 0.0425,
 * forbidden key 0.015), tried on mobs a player kills through hurt.
 */
class MobKillLootModifiersTest {
    /**
     * This is the kill count for zero-drop checks and for drops searches. At the star's chance of
     * 0.05, the odds of no star in 150 kills are about 0.95^150, near 0.0005.
     */
    private static final int KILLS = 150;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private record World(MinecraftServer server, ServerLevel level, ServerPlayer player) {
        /**
         * The day time goes to every level of the server, so the nether and the End share it. The
         * tests pass 18000 where they expect night and 6000 where they expect day.
         */
        static World of(long seed, long dayTime) {
            MinecraftServer server = new MinecraftServer(seed);
            server.m_129785_().forEach(level -> level.setDayTime(dayTime));
            return new World(server, server.m_129783_(), server.m_6846_().placeNewPlayer(UUID.randomUUID()));
        }

        DamageSource byPlayer() {
            // The source is always built from the record's level, even when the mob dies in
            // another dimension.
            return level.damageSources().m_269075_(player);
        }
    }

    /** What the death of a mob put in the level; the drops are then cleared away. */
    private static List<Item> dropsOfDeath(LivingEntity mob, DamageSource source) {
        ServerLevel level = (ServerLevel) mob.m_9236_();
        // This snapshot is taken before the kill, and any entity missing from it afterwards counts
        // as produced by this death.
        Set<Entity> before = new HashSet<>(StreamSupport.stream(level.m_8583_().spliterator(), false).toList());
        // Mobs from spawnerZombie are already in the level and keep their place. New mobs are put
        // at 0.5, 64, 6.5 and added first.
        if (!before.contains(mob)) {
            mob.m_6034_(0.5D, 64.0D, 6.5D);
            level.m_7967_(mob);
        }
        // A hit of 100000 is meant to end any mob used here in one call.
        mob.m_6469_(source, 100000.0F);
        List<Entity> added = StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> !before.contains(e)).toList();
        // Every entity the death added is removed, not only the items, so later snapshots stay
        // small and no drop is counted for a second kill.
        added.forEach(Entity::m_146870_);
        // Only item entities are kept, with one entry per entity.
        return added.stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
    }

    /** How many of the kills dropped the item. */
    private static int dropping(Item item, int kills, Supplier<? extends LivingEntity> mob, Supplier<DamageSource> source) {
        int n = 0;
        for (int i = 0; i < kills; i++) {
            // Each kill gets a fresh mob and a fresh source from the suppliers.
            if (dropsOfDeath(mob.get(), source.get()).contains(item)) {
                n++;
            }
        }
        return n;
    }

    /** Kills until the item drops (at most the given number of kills). */
    private static boolean drops(Item item, int kills, Supplier<? extends LivingEntity> mob, Supplier<DamageSource> source) {
        // This returns at the first drop, so a passing run may use far fewer kills than the limit.
        for (int i = 0; i < kills; i++) {
            if (dropsOfDeath(mob.get(), source.get()).contains(item)) {
                return true;
            }
        }
        return false;
    }

    @Test
    void quartzFallsFromOverworldMonstersAtNight() {
        World w = World.of(1L, 18000L);
        int quartz = dropping(Moditems.ANCESTRAL_QUARTZ.get(), 400, () -> EntityType.f_20501_.m_20615_(w.level), w::byPlayer);
        // 400 kills at 0.125 give an expected 50. The bounds of 0.6 and 1.4 times that allow 31 to
        // 69 quartz, strictly between 30 and 70.
        assertTrue(quartz > 400 * 0.125 * 0.6 && quartz < 400 * 0.125 * 1.4, "quartz " + quartz);
        // A creeper killed by the player at night must also drop quartz within 150 kills.
        assertTrue(drops(Moditems.ANCESTRAL_QUARTZ.get(), KILLS, () -> EntityType.CREEPER.m_20615_(w.level), w::byPlayer));
    }

    @Test
    void noQuartzByDayElsewhereFromWeakOrNonMonstersSpawnerMobsOrCreepersWithoutAKiller() {
        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        World day = World.of(2L, 6000L);
        // Each case below expects zero drops in 150 kills, and the message names the case when a
        // count is not zero.
        assertEquals(0, dropping(quartz, KILLS, () -> EntityType.f_20501_.m_20615_(day.level), day::byPlayer), "by day");
        World night = World.of(2L, 18000L);
        ServerLevel nether = night.server.m_129880_(Level.f_46429_);
        // The source comes from night.level, while the zombie dies in the nether level.
        assertEquals(0, dropping(quartz, KILLS, () -> EntityType.f_20501_.m_20615_(nether), night::byPlayer), "in the nether");
        assertEquals(0, dropping(quartz, KILLS, () -> {
            Zombie weak = EntityType.f_20501_.m_20615_(night.level);
            // The attribute is set to 8 here, which is the case the message calls max health below
            // 10.
            weak.m_21051_(Attributes.f_22276_).m_22100_(8.0D);
            return weak;
        }, night::byPlayer), "max health below 10");
        assertEquals(0, dropping(quartz, KILLS, () -> EntityType.f_20565_.m_20615_(night.level), night::byPlayer), "not a monster");
        // This is the same creeper as in the night test, but with a generic source that is not
        // built from the player, so only the killer differs.
        assertEquals(0, dropping(quartz, KILLS, () -> EntityType.CREEPER.m_20615_(night.level), () -> night.level.damageSources().generic()), "creeper, no killer");
        assertEquals(0, dropping(quartz, KILLS, () -> spawnerZombie(night), night::byPlayer), "from a spawner");
    }

    /** A zombie one of the spawners around the player made. */
    private static Mob spawnerZombie(World w) {
        // Places ten spawners in two rows at z 5 and z -5, with x running from -10 to 10 in steps
        // of 5. A position that already holds a spawner is left alone, so repeated calls reuse the
        // same ten.
        for (int i = 0; i < 10; i++) {
            BlockPos pos = new BlockPos(-10 + 5 * (i % 5), 64, i < 5 ? 5 : -5);
            if (!(w.level.m_7702_(pos) instanceof SpawnerBlockEntity)) {
                w.level.setBlock(pos, Blocks.SPAWNER.m_49966_());
                ((SpawnerBlockEntity) w.level.m_7702_(pos)).setEntityId(EntityType.f_20501_);
            }
        }
        // Before each of up to 1000 server ticks, the level is searched for a Zombie for which
        // m_6084_ is true, and the first one found is returned.
        for (int t = 0; t < 1000; t++) {
            for (Entity e : w.level.m_8583_()) {
                if (e instanceof Zombie zombie && zombie.m_6084_()) {
                    return zombie;
                }
            }
            w.server.tickServer();
        }
        // Ending up here fails the test instead of handing back null.
        throw new AssertionError("the spawners made no zombie");
    }

    @Test
    void starFallsFromNetherMobsButNotZombifiedPiglins() {
        World w = World.of(3L, 6000L);
        ServerLevel nether = w.server.m_129880_(Level.f_46429_);
        Item star = Moditems.ANCESTRAL_STAR.get();
        // A zombie in the nether must drop a star within 150 kills. The mob the message calls a
        // zombified piglin, and a zombie in the overworld, must drop none.
        assertTrue(drops(star, KILLS, () -> EntityType.f_20501_.m_20615_(nether), w::byPlayer));
        assertEquals(0, dropping(star, KILLS, () -> EntityType.f_20531_.m_20615_(nether), w::byPlayer), "zombified piglin");
        assertEquals(0, dropping(star, KILLS, () -> EntityType.f_20501_.m_20615_(w.level), w::byPlayer), "overworld");
    }

    @Test
    void crystalAndForbiddenKeyFallFromStrongMobsAnywhere() {
        World w = World.of(4L, 6000L);
        ServerLevel end = w.server.m_129880_(Level.END);
        // The crystal's chance is 0.0425, so missing it in 150 kills in the End happens with odds
        // of about 0.0015.
        assertTrue(drops(Moditems.ANCESTRAL_CRYSTAL.get(), KILLS, () -> EntityType.f_20501_.m_20615_(end), w::byPlayer));
        // The forbidden key has the lowest chance, 0.015, so it gets 1000 kills. The odds of none
        // are 0.985^1000, about 3 in 10 million.
        assertTrue(drops(Moditems.FORBIDDEN_KEY.get(), 1000, () -> EntityType.f_20501_.m_20615_(end), w::byPlayer));
        Supplier<Zombie> weak = () -> {
            Zombie zombie = EntityType.f_20501_.m_20615_(w.level);
            zombie.m_21051_(Attributes.f_22276_).m_22100_(8.0D);
            return zombie;
        };
        // Weak zombies and spawner zombies, both in the overworld, must give no crystal, so
        // "anywhere" in the test name covers dimension but not these two cases.
        assertEquals(0, dropping(Moditems.ANCESTRAL_CRYSTAL.get(), KILLS, weak, w::byPlayer), "weak");
        assertEquals(0, dropping(Moditems.ANCESTRAL_CRYSTAL.get(), KILLS, () -> spawnerZombie(w), w::byPlayer), "from a spawner");
    }
}
