/*
 * Tests the Ancient Dreadmire Ring's cycle: kills are counted on the held ring's tag, every 50th
 * kill calls an Ancient boss with a time limit and a boss bar, an escaped boss fails the ring, and
 * four slain bosses prime it for treasure. Kills come from RunicEnchantHandlerTest's plain zombie
 * and slay helpers, and bosses are found by a tag in a large box around the origin. State lives in
 * the ring stack's tag, which the tests read through ring(), and the clock moves only through
 * tickServer. Using the ring either rerolls the treasure for seven levels, claims a ready reward,
 * or resets an unprimed challenge, depending on the tag.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancient Dreadmire Ring: every 50 kills a timed "Ancient" boss; four of them prime the ring for treasure. */
class AncientDreadmireRingTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static ServerPlayer holding(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // The ring is placed in the main hand, because ring() reads the tag from that stack.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.ANCIENT_DREADMIRE_RING.get()));
        return player;
    }

    private static CompoundTag ring(ServerPlayer player) {
        return player.m_21205_().m_41783_();
    }

    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /**
     * Each kill spawns a fresh plain zombie and slays it through the shared helper, so kills are
     * counted one at a time.
     */
    private static void kill(ServerPlayer player, int count) {
        for (int i = 0; i < count; i++) {
            RunicEnchantHandlerTest.slay(player, RunicEnchantHandlerTest.plainZombie(player));
        }
    }

    /**
     * Finds living Monsters within 1000 blocks of the origin on each axis that carry the Ancient
     * boss tag. A boss that lost the tag or died is not counted.
     */
    private static List<Monster> bosses(ServerPlayer player) {
        return player.m_9236_().m_6443_(Monster.class, new AABB(-1000, -1000, -1000, 1000, 1000, 1000),
                m -> m.m_6084_() && m.m_19880_().contains(AncientDreadmireHandler.TAG_ANCIENT_BOSS));
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    @Test
    void fiftyKillsCallAnAncientBossWithATimedBar() {
        MinecraftServer server = new MinecraftServer(51L);
        ServerPlayer player = holding(server);
        // After 49 kills there is still no boss; the 50th kill calls exactly one.
        kill(player, 49);
        assertTrue(bosses(player).isEmpty());
        kill(player, 1);
        List<Monster> bosses = bosses(player);
        assertEquals(1, bosses.size());
        Monster boss = bosses.get(0);
        assertTrue(boss.m_7755_().getString().startsWith("Ancient "), boss.m_7755_().getString());
        // The boss's base max health is set to 250, and it starts at full health.
        assertEquals(250.0, boss.m_21051_(Attributes.f_22276_).m_22115_());
        assertEquals(boss.m_21233_(), boss.m_21223_());
        assertEquals(boss.m_20148_(), ring(player).m_128342_(AncientDreadmireRingItem.TAG_BOSS_UUID));
        // The end time is the current game time plus 4200 ticks, which is 210 seconds or 3:30.
        assertEquals(player.m_9236_().m_46467_() + 4200, ring(player).m_128454_(AncientDreadmireRingItem.TAG_BOSS_END_TIME));

        // One tick after the call the bar reads 3:29, so it shows the seconds left out of the
        // 4200-tick limit.
        server.tickServer();
        assertEquals(1, player.bossBars.size());
        ServerBossEvent bar = player.bossBars.iterator().next();
        assertTrue(bar.getName().getString().startsWith("Ancient ") && bar.getName().getString().endsWith(" - 3:29"),
                bar.getName().getString());
        // One more kill while the boss lives still leaves the kill counter at 0.
        kill(player, 1);
        assertEquals(0, ring(player).m_128451_(AncientDreadmireRingItem.TAG_KILLS));
    }

    @Test
    void aBossThatEscapesFailsTheRing() {
        MinecraftServer server = new MinecraftServer(52L);
        ServerPlayer player = holding(server);
        kill(player, 50);
        Monster boss = bosses(player).get(0);
        // The full 4200 ticks pass without the boss being slain. The ring is then marked failed,
        // the boss loses its tag, and the bar is removed.
        tick(server, 4200);
        assertTrue(ring(player).m_128471_(AncientDreadmireRingItem.TAG_FAILED));
        assertEquals("The Ancient Boss escaped! Hold Right-Click with the ring to reset it.", last(player));
        assertFalse(boss.m_19880_().contains(AncientDreadmireHandler.TAG_ANCIENT_BOSS));
        assertTrue(player.bossBars.isEmpty());
    }

    @Test
    void fourBossesPrimeTheRingWhichRerollsForSevenLevelsAndClaimsWhenReady() {
        MinecraftServer server = new MinecraftServer(53L);
        ServerPlayer player = holding(server);
        ServerLevel level = (ServerLevel) player.m_9236_();
        // Four rounds, each of 50 kills followed by slaying the boss it called, reach the 4/4
        // count that primes the ring.
        for (int boss = 0; boss < 4; boss++) {
            kill(player, 50);
            RunicEnchantHandlerTest.slay(player, bosses(player).get(0));
        }
        CompoundTag tag = ring(player);
        assertTrue(tag.m_128471_(AncientDreadmireRingItem.TAG_PRIMED));
        assertEquals("Boss Defeated! (4/4)", last(player));
        float chance = tag.m_128457_(AncientDreadmireRingItem.TAG_TREASURE_CHANCE);
        // The rolled treasure chance lies in the range from 0.02 up to, but not including, 0.05,
        // and the table id points under chests/.
        assertTrue(chance >= 0.02f && chance < 0.05f, "chance " + chance);
        assertTrue(tag.m_128461_(AncientDreadmireRingItem.TAG_TREASURE_TABLE).contains(":chests/"));

        // With no levels the reroll is refused immediately: the player is not left using the item,
        // and the message names the 7-level cost.
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem());
        assertEquals("Not enough levels! Re-roll costs 7.", last(player));
        player.m_6749_(10);
        player.useItem(InteractionHand.MAIN_HAND);
        tick(server, 20);
        // After m_6749_(10), the reroll leaves f_36078_ at 3, which is 10 less the 7-level cost.
        assertEquals(3, player.f_36078_);
        assertTrue(last(player).startsWith("Treasure re-rolled (-7 levels): "), last(player));

        tick(server, 20);
        // Kills continue, up to 2000, until the reward-ready flag is set. That flag depends on the
        // treasure chance, so the number of kills needed varies.
        for (int i = 0; i < 2000 && !tag.m_128471_(AncientDreadmireRingItem.TAG_REWARD_READY); i++) {
            kill(player, 1);
        }
        assertTrue(tag.m_128471_(AncientDreadmireRingItem.TAG_REWARD_READY));
        player.useItem(InteractionHand.MAIN_HAND);
        tick(server, 20);
        // Claiming clears the ready flag and drops loot within half a block of the player's box,
        // and none of it is a SwordItem.
        assertFalse(tag.m_128471_(AncientDreadmireRingItem.TAG_REWARD_READY));
        List<ItemEntity> loot = level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(0.5), e -> true);
        assertFalse(loot.isEmpty());
        assertTrue(loot.stream().noneMatch(e -> e.m_32055_().m_41720_() instanceof SwordItem));
    }

    @Test
    void usingAnUnprimedRingResetsTheChallenge() {
        MinecraftServer server = new MinecraftServer(54L);
        ServerPlayer player = holding(server);
        kill(player, 10);
        assertEquals(10, ring(player).m_128451_(AncientDreadmireRingItem.TAG_KILLS));
        // The ring is not primed, so using it clears the 10 counted kills to 0 instead of
        // rerolling.
        player.useItem(InteractionHand.MAIN_HAND);
        tick(server, 20);
        assertEquals(0, ring(player).m_128451_(AncientDreadmireRingItem.TAG_KILLS));
        assertEquals("The ring's energy settles. The challenge resets.", last(player));
    }
}
