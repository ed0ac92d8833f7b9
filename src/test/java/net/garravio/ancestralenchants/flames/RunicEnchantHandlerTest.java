/*
 * Drives the runic-monster rules through a simulated server: a challenger uses the held item once,
 * zombies are spawned beside them, and each test reads the persistent-data flags and health the
 * spawned monster comes with. The helpers build on each other: spawnZombie places one zombie,
 * plainZombie and zombieWith discard spawns until one fits, slay strikes repeatedly, and killRunic
 * combines them to count runic deaths, which RunicRingItemTest reuses to prime the ring. Each test
 * builds its own server from a distinct seed number and its own challenger.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Runic monsters: what joining near an active challenge ring makes of a monster, and how each rune fights. */
class RunicEnchantHandlerTest {
    /**
     * The four rune flags looked for in a monster's persistent data; runicShare requires every one
     * of them to show up, so a rune added to the handler must be added here too.
     */
    private static final List<String> RUNES = List.of("RunicDreadmire", "RunicFierce", "RunicSculkSwarm", "RunicBackstab");

    @BeforeAll
    static void load() {
        // Runs once before all tests of the class, so every server built below already has the mod
        // loaded.
        ModLoader.load();
    }

    /** A player who started the challenge of the Ancient Ring received at first login. */
    static ServerPlayer challenger(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // Using the main-hand item is what starts the challenge; the tests that expect runes
        // depend on it, since an idle player's zombies get none.
        player.useItem(InteractionHand.MAIN_HAND);
        return player;
    }

    /**
     * Creates a zombie offset dx blocks along x at the player's height and z, then hands it to
     * m_7967_ on the level; callers read runes and health as soon as this returns, so the
     * join-time handling has already run by then.
     */
    static Zombie spawnZombie(ServerPlayer player, double dx) {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** The player strikes until the monster is dead (the Omen's hosts get back up once). */
    static void slay(ServerPlayer player, LivingEntity mob) {
        // At most five strikes of 1000 each, stopping once m_6084_ turns false; the bound covers
        // monsters that get back up once without risking an endless loop.
        for (int i = 0; i < 5 && mob.m_6084_(); i++) {
            mob.f_19802_ = 0; // each strike comes after the hurt cooldown
            mob.m_6469_(player.m_9236_().damageSources().m_269075_(player), 1000f);
        }
    }

    /** A zombie walks in; the rare Nightmare ones (their own job, with decoys) are sent away. */
    static Zombie plainZombie(ServerPlayer player) {
        // Up to 20 spawns 3 blocks away; a nightmare is removed with m_146870_ and another is
        // tried, so the caller gets a zombie without the ancestral_nightmare_mob flag or an
        // AssertionError.
        for (int i = 0; i < 20; i++) {
            Zombie zombie = spawnZombie(player, 3);
            if (!zombie.getPersistentData().m_128471_("ancestral_nightmare_mob")) {
                return zombie;
            }
            zombie.m_146870_();
        }
        throw new AssertionError("only nightmares");
    }

    /** Zombies walk in until one carries the rune ({@code null}: none) and is no nightmare; the others are removed. */
    static Zombie zombieWith(ServerPlayer player, String rune) {
        // 200 tries rather than 20, since one specific rune turns up far less often than a
        // non-nightmare zombie.
        for (int i = 0; i < 200; i++) {
            Zombie zombie = spawnZombie(player, 3);
            // With rune null a match is any zombie isRunic rejects, which gives a plain control
            // zombie; otherwise that exact rune flag must be set.
            boolean match = rune == null ? !RunicEnchantHandler.isRunic(zombie) : zombie.getPersistentData().m_128471_(rune);
            if (match && !zombie.getPersistentData().m_128471_("ancestral_nightmare_mob")) {
                return zombie;
            }
            zombie.m_146870_();
        }
        throw new AssertionError("no zombie with " + rune);
    }

    /** The player kills zombies walking in until {@code count} runic ones died (bounded). */
    static void killRunic(ServerPlayer player, int count) {
        // Allows 50 zombies per wanted runic kill, e.g. 5000 for a count of 100; if runic ones
        // come too rarely the loop ends and the assertion below reports how many kills were left.
        int bound = 50 * count;
        for (int tries = 0; count > 0 && tries < bound; tries++) {
            Zombie zombie = plainZombie(player);
            // Checked before slay, so the count rests on the zombie as it joined; plainZombie
            // never hands out nightmares, so they are never counted.
            boolean runic = RunicEnchantHandler.isRunic(zombie);
            slay(player, zombie);
            count -= runic ? 1 : 0;
        }
        assertEquals(0, count, "runic kills left");
    }

    /**
     * Spawns 400 zombies, adds each rune flag it finds to seen and returns the fraction isRunic
     * accepts, e.g. 200 runic out of 400 gives 0.5; each zombie is removed again so the spawns do
     * not pile up.
     */
    private static double runicShare(ServerPlayer player, Set<String> seen) {
        int runic = 0;
        for (int i = 0; i < 400; i++) {
            Zombie zombie = spawnZombie(player, 3);
            if (!zombie.getPersistentData().m_128471_("ancestral_nightmare_mob")) {
                // 40 for both values is double the zombie's usual 20 health, and it holds for
                // runic and plain zombies alike; nightmares are skipped.
                assertEquals(40f, zombie.m_21233_());
                assertEquals(40f, zombie.m_21223_());
            }
            RUNES.stream().filter(zombie.getPersistentData()::m_128471_).forEach(seen::add);
            runic += RunicEnchantHandler.isRunic(zombie) ? 1 : 0;
            zombie.m_146870_();
        }
        return runic / 400.0;
    }

    @Test
    void monstersJoiningNearAnActiveRingGetDoubleHealthAndOftenARune() {
        ServerPlayer player = challenger(new MinecraftServer(11L));
        Set<String> seen = new HashSet<>();
        double share = runicShare(player, seen);
        // Without the chalice about half of the joining zombies turn runic; the 0.4 to 0.6 window
        // leaves room for chance over 400 spawns.
        assertTrue(share > 0.4 && share < 0.6, "runic share " + share);
        // Every one of the four runes must have appeared at least once in the first batch.
        assertEquals(Set.copyOf(RUNES), seen);

        // With a Dread Chalice in the inventory the share must drop to between 0.15 and 0.35; seen
        // keeps growing but is not checked again.
        player.m_150109_().m_36054_(new ItemStack(Moditems.DREAD_CHALICE.get()));
        double withChalice = runicShare(player, seen);
        assertTrue(withChalice > 0.15 && withChalice < 0.35, "runic share with chalice " + withChalice);
    }

    @Test
    void noRunesAwayFromAnActiveRingNorOnCreepers() {
        MinecraftServer server = new MinecraftServer(12L);
        // This player never used the item, so zombies beside them keep non-40 health and get no
        // rune.
        ServerPlayer idle = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        for (int i = 0; i < 20; i++) {
            Zombie zombie = spawnZombie(idle, 3);
            assertTrue(zombie.m_21233_() != 40f);
            assertFalse(RunicEnchantHandler.isRunic(zombie));
        }
        ServerPlayer player = challenger(server);
        for (int i = 0; i < 20; i++) {
            // 100 blocks along x is past the 64-block reach named in the message, so even next to
            // an active challenger a far zombie stays plain.
            assertFalse(RunicEnchantHandler.isRunic(spawnZombie(player, 100)), "beyond 64 blocks");
            Creeper creeper = EntityType.CREEPER.m_20615_(player.m_9236_());
            creeper.m_6034_(player.m_20185_() + 2, player.m_20186_(), player.m_20189_());
            player.m_9236_().m_7967_(creeper);
            // Creepers keep 20 and get no rune even 2 blocks from the challenger.
            assertEquals(20f, creeper.m_21233_());
            assertFalse(RunicEnchantHandler.isRunic(creeper));
        }
    }

    @Test
    void aDreadmireHitOpensAWindowForOnePenalty() {
        ServerPlayer player = challenger(new MinecraftServer(13L));
        ServerLevel level = (ServerLevel) player.m_9236_();
        Zombie dreadmire = zombieWith(player, "RunicDreadmire");
        Zombie plain = zombieWith(player, null);

        // A hit from the dreadmire zombie stores DreadmireEnd as the level's m_46467_ plus 60.
        player.m_6469_(level.damageSources().m_269333_(dreadmire), 2f);
        assertEquals(level.m_46467_() + 60, player.getPersistentData().m_128454_("DreadmireEnd"));
        float before = player.m_21223_();
        player.f_19802_ = 0;
        player.m_6469_(level.damageSources().m_269333_(plain), 2f);
        // Inside that window a hit from a plain zombie costs its 2 plus the player's own f_22281_
        // value on top; e.g. with that value at 1, health goes from 18 to 15.
        assertEquals(before - 2f - (float) player.m_21133_(Attributes.f_22281_), player.m_21223_(), 1e-4);
        before = player.m_21223_();
        player.f_19802_ = 0;
        player.m_6469_(level.damageSources().m_269333_(plain), 2f);
        // A second plain hit in the same window costs only the 2, so the window gives a single
        // penalty.
        assertEquals(before - 2f, player.m_21223_(), 1e-4);
    }

    @Test
    void aFierceHitLaunchesThePlayerAway() {
        ServerPlayer player = challenger(new MinecraftServer(14L));
        Zombie fierce = zombieWith(player, "RunicFierce");
        // The fierce zombie stands 3 blocks along +x; its 1-damage hit must set the player's
        // motion to exactly (-1.5, 0.4, 0), away from it along x and upward.
        player.m_6469_(player.m_9236_().damageSources().m_269333_(fierce), 1f);
        Vec3 push = player.getDeltaMovement();
        assertEquals(-1.5, push.f_82479_, 1e-6);
        assertEquals(0.4, push.f_82480_, 1e-6);
        assertEquals(0.0, push.f_82481_, 1e-6);
    }

    @Test
    void runicMonstersShrugOffExplosionsAndTheWeaponsEnchantBonus() {
        ServerPlayer player = challenger(new MinecraftServer(15L));
        ServerLevel level = (ServerLevel) player.m_9236_();
        Zombie runic = zombieWith(player, "RunicFierce");
        Zombie plain = zombieWith(player, null);
        // An explosion of 10 leaves the runic zombie at its full 40 while the plain one falls to
        // 30.
        runic.m_6469_(level.damageSources().explosion(null, null), 10f);
        assertEquals(40f, runic.m_21223_());
        plain.m_6469_(level.damageSources().explosion(null, null), 10f);
        assertEquals(30f, plain.m_21223_());

        ItemStack sword = new ItemStack(Items.f_42383_);
        // A sword with f_44977_ at level 5: the plain zombie loses the base attack value plus 3,
        // the runic one only the base, so the enchantment's bonus does not reach runic monsters.
        sword.m_41663_(Enchantments.f_44977_, 5);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        float base = (float) player.m_21133_(Attributes.f_22281_);
        // Both were just hit by the explosion, so their cooldowns are cleared for the attacks to
        // land in full.
        runic.f_19802_ = plain.f_19802_ = 0;
        player.attack(runic);
        assertEquals(40f - base, runic.m_21223_(), 1e-4);
        player.attack(plain);
        assertEquals(30f - base - 3f, plain.m_21223_(), 1e-4);
    }

    @Test
    void aBackstabMonsterHitByThePlayerLandsBehindThem() {
        ServerPlayer player = challenger(new MinecraftServer(16L));
        Zombie backstab = zombieWith(player, "RunicBackstab");
        // The target point is 1.5 blocks behind the player, opposite to m_20154_.
        Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82490_(1.5));
        // Up to 60 hits of 0.5, stopping once the zombie is within 0.001 of that point (squared
        // distance 1e-6); a single hit is not required to move it there.
        for (int i = 0; i < 60 && backstab.m_20182_().m_82546_(behind).lengthSqr() > 1e-6; i++) {
            backstab.f_19802_ = 0;
            backstab.m_6469_(player.m_9236_().damageSources().m_269075_(player), 0.5f);
        }
        assertEquals(0.0, backstab.m_20182_().m_82546_(behind).lengthSqr(), 1e-6);
    }

    @Test
    void aSculkSwarmLinksAMinionWhoseDeathCallsAReplacement() {
        MinecraftServer server = new MinecraftServer(17L);
        ServerPlayer player = challenger(server);
        ServerLevel level = (ServerLevel) player.m_9236_();
        Zombie leader = zombieWith(player, "RunicSculkSwarm");
        Zombie minion = zombieWith(player, null);
        // One server tick is enough for the sculk swarm leader to link the plain zombie, marked by
        // SculkSwarmLinked.
        server.tickServer();
        assertTrue(minion.getPersistentData().m_128471_("SculkSwarmLinked"));
        // A hit from its own linked minion is turned down, so the call returns false.
        assertFalse(leader.m_6469_(level.damageSources().m_269333_(minion), 5f));

        Vec3 where = minion.m_20182_();
        // After the minion dies exactly one other live monster, not the leader, must stand at its
        // exact spot; the dead minion drops out through m_6084_, and the replacement targets the
        // player and carries SculkSummonAggroUUID.
        minion.m_6469_(level.damageSources().m_269075_(player), 1000f);
        List<Monster> replacements = level.m_6443_(Monster.class, minion.m_20191_().m_82400_(0.5),
                m -> m != leader && m.m_6084_() && m.m_20182_().m_82546_(where).lengthSqr() < 1e-6);
        assertEquals(1, replacements.size());
        Monster replacement = replacements.get(0);
        assertEquals(player, replacement.m_5448_());
        assertNotNull(replacement.getPersistentData().m_128342_("SculkSummonAggroUUID"));
    }
}
