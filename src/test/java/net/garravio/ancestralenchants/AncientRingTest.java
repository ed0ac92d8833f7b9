/*
 * Drives the Ancient Ring challenge end to end on an in-process server. Each test uses a new
 * player's starter ring from the main hand, which starts the challenge. The tests then either tick
 * the server past the 30000-tick window or kill runic zombies through killRunic until the kill
 * count brings the boss. State lives in the ring's tag (active flag, end time, kills), in the
 * level's TimeFreezeData and in the player's message list, which last reads. bosses finds the
 * summoned foe by the handler's boss tag.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.garravio.ancestralenchants.flames.RunicEnchantHandler;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancient Ring: a 25-minute challenge of 100 runic kills at a frozen midnight, ending in a boss. */
class AncientRingTest {
    /**
     * Runs once before the tests, which all rely on the mod's items, handlers and registries being
     * loaded.
     */
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A zombie walks in 3 blocks from the player (joining the level as a spawn does). */
    static Zombie spawnZombie(ServerPlayer player) {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(player.m_20185_() + 3, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    /** Spawns and kills zombies by the player's hand until {@code count} runic ones died (bounded). */
    static void killRunic(ServerPlayer player, int count) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Caps the attempts at 50 per wanted kill so a run of non-runic spawns cannot loop
        // forever; with count 100 that is at most 5000 spawns, and a shortfall shows up in the
        // final assertion.
        int bound = 50 * count;
        for (int tries = 0; count > 0 && tries < bound; tries++) {
            Zombie zombie = spawnZombie(player);
            // A zombie flagged ancestral_nightmare_mob is discarded without a fight, so it never
            // adds a kill, but it still uses up one try.
            if (zombie.getPersistentData().m_128471_("ancestral_nightmare_mob")) {
                zombie.m_146870_();
                continue;
            }
            // Read before the hits, so the decision does not depend on the zombie's state once it
            // has died.
            boolean runic = RunicEnchantHandler.isRunic(zombie);
            // Up to five 1000-point hits credited to the player, striking again only while the
            // zombie still stands.
            for (int hit = 0; hit < 5 && zombie.m_6084_(); hit++) {
                zombie.m_6469_(level.damageSources().m_269075_(player), 1000f);
            }
            // Only zombies seen as runic count down; the others die anyway and just cost a try.
            if (runic) {
                count--;
            }
        }
        // Fails the test if the bound ran out before enough runic kills.
        assertEquals(0, count, "runic kills left");
    }

    private static ServerPlayer playerWithRing(MinecraftServer server) {
        // The starter ring from the first login sits in the selected slot.
        return server.m_6846_().placeNewPlayer(UUID.randomUUID());
    }

    @Test
    void useStartsTheChallengeAtAFrozenMidnight() {
        MinecraftServer server = new MinecraftServer(3L);
        ServerPlayer player = playerWithRing(server);
        ServerLevel level = server.m_129783_();
        // Held as a reference to the live stack, so later reads of its tag and damage see what
        // useItem changed.
        ItemStack ring = player.m_21205_();
        assertEquals(Moditems.ANCIENT_RING.get(), ring.m_41720_());
        // Damage before use, to check that starting the challenge costs exactly one point.
        int damage = ring.m_41773_();

        player.useItem(InteractionHand.MAIN_HAND);
        CompoundTag tag = ring.m_41783_();
        assertTrue(tag.m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE));
        // The stored end time is the game time plus 30000 ticks, which at 20 ticks per second is
        // the challenge's 25 minutes (25 × 60 × 20).
        assertEquals(30000L, tag.m_128454_(AncientRingItem.TAG_CHALLENGE_END_TIME) - level.m_46467_());
        assertEquals(18000L, level.m_46468_());
        assertEquals(damage + 1, ring.m_41773_());
        assertEquals("Challenge accepted! Slay 100 monsters in 25 minutes.", last(player));
        // A second use while the tag is active is refused with a message.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Challenge already active!", last(player));

        // The same rule value is read again after expiry, so it must be the one the level's rules
        // hold and change.
        GameRules.BooleanValue daylight = level.m_46469_().m_46170_(GameRules.f_46140_);
        // After 200 ticks the day time is still 18000, so the clock is held and not just set once.
        for (int i = 0; i < 200; i++) {
            server.tickServer();
        }
        assertFalse(daylight.m_46223_());
        assertEquals(18000L, level.m_46468_());
        assertTrue(AncientRingChallengeHandler.TimeFreezeData.get(level).frozenByRing);

        // 25 minutes pass without the kills: the challenge fails and the daylight cycle comes back.
        for (int i = 0; i < 30000; i++) {
            server.tickServer();
        }
        assertFalse(tag.m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE));
        assertEquals("The challenge has failed. Time expired.", last(player));
        assertTrue(daylight.m_46223_());
        assertFalse(AncientRingChallengeHandler.TimeFreezeData.get(level).frozenByRing);
    }

    @Test
    void startingAChallengeWithTheLastDurabilityBreaksTheRing() {
        ServerPlayer player = playerWithRing(new MinecraftServer(7L));
        ItemStack ring = player.m_21205_();
        // Leaves a single point of durability, so the point that starting costs breaks the ring at
        // once.
        ring.m_41721_(ring.m_41776_() - 1);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(ring.m_41619_());
    }

    @Test
    void aRingOnItsLastChallengeIsKeptWhenTheChallengeEnds() {
        MinecraftServer server = new MinecraftServer(8L);
        ServerPlayer player = playerWithRing(server);
        ItemStack ring = player.m_21205_();
        // Two points left: starting uses one, leaving damage at max minus one, as the next
        // assertion checks.
        ring.m_41721_(ring.m_41776_() - 2);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(ring.m_41776_() - 1, ring.m_41773_());
        // Completing the challenge gives that point back, so damage returns to max minus two and
        // the ring is not broken.
        killRunic(player, 100);
        assertFalse(ring.m_41619_(), "kept when the boss comes");
        assertEquals(ring.m_41776_() - 2, ring.m_41773_());

        // A second challenge on the same ring, this time left to run out; expiry also gives the
        // point back.
        player.useItem(InteractionHand.MAIN_HAND);
        // The <= bound makes 30001 ticks, one more than the window, so the end time has surely
        // passed.
        for (int i = 0; i <= 30000; i++) {
            server.tickServer();
        }
        assertEquals("The challenge has failed. Time expired.", last(player));
        assertFalse(ring.m_41619_(), "kept when time runs out");
        assertEquals(ring.m_41776_() - 2, ring.m_41773_());
    }

    @Test
    void hundredRunicKillsSummonTheBossWithItsLoot() {
        MinecraftServer server = new MinecraftServer(4L);
        ServerPlayer player = playerWithRing(server);
        ServerLevel level = server.m_129783_();
        BlockPos feet = player.m_20183_();
        // Lays a 33 by 33 floor of one block type just under the player's feet, on which the boss
        // is later checked to stand.
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.setBlock(feet.m_7918_(x, -1, z), Blocks.f_152550_.m_49966_());
            }
        }
        // Adds the entity type to the bosses tag only for this test; the finally block removes it
        // again, even when an assertion fails, so later tests in the same run do not see it.
        ForgeRegistry<EntityType<?>> types = (ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES;
        types.tag(Tags.EntityTypes.BOSSES).add(EntityType.f_217015_);
        try {
            player.useItem(InteractionHand.MAIN_HAND);
            // 99 kills leave the challenge one short: the tag holds 99 and no boss has come yet.
            killRunic(player, 99);
            assertEquals(99, player.m_21205_().m_41783_().m_128451_(AncientRingItem.TAG_CHALLENGE_KILLS));
            assertTrue(bosses(level).isEmpty());
            killRunic(player, 1);
        } finally {
            types.tag(Tags.EntityTypes.BOSSES).remove(EntityType.f_217015_);
        }
        List<Monster> bosses = bosses(level);
        assertEquals(1, bosses.size());
        Monster boss = bosses.get(0);
        assertEquals(EntityType.f_217015_, boss.m_6095_());
        // The boss spawns with 200 max health and at full health.
        assertEquals(200f, boss.m_21233_());
        assertEquals(200f, boss.m_21223_());
        assertEquals(feet.m_123342_(), boss.m_20186_(), "stands on the floor block");
        assertFalse(player.m_21205_().m_41783_().m_128471_(AncientRingItem.TAG_CHALLENGE_ACTIVE));
        assertEquals("You have completed the challenge! Face your foe!", last(player));

        // The boss is struck down like the zombies, then every drop within 2 blocks of its box is
        // collected.
        for (int hit = 0; hit < 5 && boss.m_6084_(); hit++) {
            boss.m_6469_(level.damageSources().m_269075_(player), 1000f);
        }
        List<Item> drops = level.m_6443_(ItemEntity.class, boss.m_20191_().m_82400_(2), e -> true).stream()
                .map(e -> e.m_32055_().m_41720_()).toList();
        // containsAll allows extra drops, and the message lists what actually dropped when one is
        // missing.
        assertTrue(drops.containsAll(List.of(Items.f_220224_, Moditems.CUPID_INGOT.get(), Items.f_42418_,
                Moditems.NIGHTMARE_ASH.get(), Moditems.QUEST_BOOK.get())), drops.toString());
    }

    @Test
    void withNoBossTypeOrNoFloorTheWitherComes() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerPlayer player = playerWithRing(server);
        // No floor is laid and the bosses tag is left as loaded, so the summon falls back to the
        // type the test name calls the Wither.
        player.useItem(InteractionHand.MAIN_HAND);
        killRunic(player, 100);
        List<Monster> bosses = bosses(server.m_129783_());
        assertEquals(1, bosses.size());
        assertEquals(EntityType.f_20496_, bosses.get(0).m_6095_());
    }

    @Test
    void firstLoginGivesTheRingAndBundleOnce() {
        MinecraftServer server = new MinecraftServer(6L);
        // Placed directly rather than through playerWithRing, to count what the first login hands
        // out.
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        assertEquals(1, player.m_150109_().m_18947_(Moditems.ANCIENT_RING.get()));
        assertEquals(1, player.m_150109_().m_18947_(Moditems.PORTAL_BUNDLE.get()));
        // Both flags are stored under PlayerPersisted in the player's persistent data; after the
        // reconnect below, counts of one each show nothing was given twice.
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        assertTrue(persisted.m_128471_("HasReceivedAncientRing") && persisted.m_128471_("HasReceivedPortalBundle"));

        ServerPlayer back = server.m_6846_().reconnect(player);
        assertEquals(1, back.m_150109_().m_18947_(Moditems.ANCIENT_RING.get()));
        assertEquals(1, back.m_150109_().m_18947_(Moditems.PORTAL_BUNDLE.get()));
    }

    /**
     * Searches a 2000-block cube around the origin for monsters still standing that carry the
     * handler's boss tag.
     */
    static List<Monster> bosses(ServerLevel level) {
        return level.m_6443_(Monster.class, new AABB(-1000, -1000, -1000, 1000, 1000, 1000),
                m -> m.m_6084_() && m.m_19880_().contains(AncientRingChallengeHandler.BOSS_TAG));
    }

    /**
     * Returns the most recent message sent to the player; List.get throws if no message was ever
     * sent.
     */
    static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }
}
