/*
 * Tests the Rogue Ring. Using it starts a challenge, monsters spawning near the wearer may turn
 * Crimson Rogue, and 50 rogue kills prime the ring for a sneaking claim. Only one ring may stay
 * active per server, dying clears the kill count, and killing a plain monster near a rogue calls
 * one reinforcement. Zombies are spawned through RunicEnchantHandlerTest.spawnZombie at 3 blocks,
 * rogue status is read through RogueRingHandler.isCrimsonRogue, and ring state is read from the
 * main-hand stack's tag. Ticks drive the dormancy check and the quiet spell that makes the next
 * spawn a rogue.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Rogue Ring: monsters near its wearer turn Crimson Rogue; 50 rogue kills prime it for a Forbidden Relic Book. */
class RogueRingTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A player who right-clicked a Rogue Ring (held in the main hand), a tick into the server's life. */
    private static ServerPlayer wearer(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // One tick passes before the ring is used, and the ring then stays in the main hand, where
        // ring() reads it.
        server.tickServer();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.ROGUE_RING.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        return player;
    }

    private static CompoundTag ring(ServerPlayer player) {
        return player.m_21205_().m_41783_();
    }

    private static String last(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    /** Zombies walk in until one turns rogue (bounded); the others are removed. */
    private static Zombie nextRogue(ServerPlayer player) {
        // Up to five zombies are spawned. The first rogue is returned and each plain one is
        // removed, so no plain zombies pile up near the player.
        for (int i = 0; i < 5; i++) {
            Zombie zombie = RunicEnchantHandlerTest.spawnZombie(player, 3);
            if (RogueRingHandler.isCrimsonRogue(zombie)) {
                return zombie;
            }
            zombie.m_146870_();
        }
        throw new AssertionError("five spawns without a rogue");
    }

    private static void killRogues(ServerPlayer player, int count) {
        for (int i = 0; i < count; i++) {
            RunicEnchantHandlerTest.slay(player, nextRogue(player));
        }
    }

    @Test
    void useActivatesTheRingAndOnlyOneRagesPerServer() {
        MinecraftServer server = new MinecraftServer(31L);
        ServerPlayer first = wearer(server);
        assertTrue(ring(first).m_128471_(RogueRingItem.TAG_RING_ACTIVE));
        assertEquals(0, ring(first).m_128451_(RogueRingItem.TAG_RING_KILLS));
        assertEquals("Rogue Challenge activated! Slay 50 crimson rogues.", last(first));

        // A second wearer's ring also starts active. After 20 ticks only the first ring is still
        // active, and the second player is told theirs went dormant.
        ServerPlayer second = wearer(server);
        assertTrue(ring(second).m_128471_(RogueRingItem.TAG_RING_ACTIVE));
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertTrue(ring(first).m_128471_(RogueRingItem.TAG_RING_ACTIVE));
        assertFalse(ring(second).m_128471_(RogueRingItem.TAG_RING_ACTIVE));
        assertEquals("Only one Rogue Ring may rage at a time - yours went dormant!", last(second));
    }

    @Test
    void everyFifthSpawnOrTheFirstAfterAQuietSpellTurnsAnArmedRogue() {
        MinecraftServer server = new MinecraftServer(32L);
        ServerPlayer player = wearer(server);
        Zombie rogue = nextRogue(player);
        ItemStack weapon = rogue.m_6844_(EquipmentSlot.MAINHAND);
        // The first rogue's main-hand stack is not empty and passes the second check on the
        // weapon.
        assertTrue(!weapon.m_41619_() && weapon.m_41793_(), weapon.toString());

        // Right after a rogue, the next four spawns are plain and the fifth turns rogue: every
        // fifth spawn.
        for (int i = 0; i < 4; i++) {
            assertFalse(RogueRingHandler.isCrimsonRogue(RunicEnchantHandlerTest.spawnZombie(player, 3)));
        }
        assertTrue(RogueRingHandler.isCrimsonRogue(RunicEnchantHandlerTest.spawnZombie(player, 3)));

        // After 400 quiet ticks the very next spawn turns rogue without waiting for the fifth.
        for (int i = 0; i < 400; i++) {
            server.tickServer();
        }
        assertTrue(RogueRingHandler.isCrimsonRogue(RunicEnchantHandlerTest.spawnZombie(player, 3)));
    }

    @Test
    void fiftyRogueKillsPrimeTheRingAndASneakingClaimGivesTheRelicBook() {
        MinecraftServer server = new MinecraftServer(33L);
        ServerPlayer player = wearer(server);
        // The 50th rogue kill primes the ring and clears its active flag.
        killRogues(player, 50);
        assertTrue(ring(player).m_128471_(RogueRingItem.TAG_RING_PRIMED));
        assertFalse(ring(player).m_128471_(RogueRingItem.TAG_RING_ACTIVE));
        assertEquals("50 / 50 Rogue Kills", last(player));

        // Without sneaking, the use only prints the hint and leaves the player not using the item.
        player.useItem(InteractionHand.MAIN_HAND);
        assertFalse(player.isUsingItem());
        assertEquals("Hold Shift + Right-Click to claim the Forbidden Key.", last(player));

        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // Claiming while sneaking drops a Forbidden Key near the player and empties the main hand.
        assertTrue(RunicRingItemTest.itemsAround(player).contains(Moditems.FORBIDDEN_KEY.get()));
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void dyingLosesTheRogueKills() {
        MinecraftServer server = new MinecraftServer(34L);
        ServerPlayer player = wearer(server);
        // The ring stack is kept from before the death, so the kill count is checked on that same
        // stack.
        ItemStack ringStack = player.m_21205_();
        killRogues(player, 2);
        // 1000 damage kills the player. The 2 rogue kills are reset to 0, and the message names
        // the lost amount.
        player.m_6469_(player.m_9236_().damageSources().generic(), 1000f);
        assertEquals(0, ringStack.m_41783_().m_128451_(RogueRingItem.TAG_RING_KILLS));
        assertEquals("You died! Rogue kill progress reset (2 lost).", last(player));
    }

    @Test
    void killingAMonsterNearARogueCallsOneReinforcementAtATime() {
        MinecraftServer server = new MinecraftServer(35L);
        ServerPlayer player = wearer(server);
        ServerLevel level = (ServerLevel) player.m_9236_();
        Zombie rogue = nextRogue(player);
        // Two plain zombies are killed by the player near the rogue, but only one monster is
        // marked CrimsonRogueSummon.
        for (int kill = 0; kill < 2; kill++) {
            Zombie plain = RunicEnchantHandlerTest.spawnZombie(player, 3);
            assertFalse(RogueRingHandler.isCrimsonRogue(plain));
            plain.m_6469_(level.damageSources().m_269075_(player), 1000f);
        }
        List<Monster> summons = level.m_6443_(Monster.class, new AABB(-1000, -1000, -1000, 1000, 1000, 1000),
                m -> m.getPersistentData().m_128471_("CrimsonRogueSummon"));
        assertEquals(1, summons.size());
        Monster summon = summons.get(0);
        assertTrue(RogueRingHandler.isCrimsonRogue(summon));
        assertEquals(player, summon.m_5448_());
        // The summon lands between 2.5 and 5 blocks from the rogue, measured on x and z only. It
        // targets the player, and its main-hand stack passes the same weapon check as a natural
        // rogue's.
        double dx = summon.m_20185_() - rogue.m_20185_();
        double dz = summon.m_20189_() - rogue.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        assertTrue(distance >= 2.5 && distance <= 5.0, "distance " + distance);
        assertTrue(summon.m_6844_(EquipmentSlot.MAINHAND).m_41793_());
    }
}
