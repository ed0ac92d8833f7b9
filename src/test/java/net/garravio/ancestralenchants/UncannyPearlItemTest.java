/*
 * Checks the Uncanny Pearl on seeded servers, using PortalRuneItemTest's place, said, tick and
 * structure helpers. Using the pearl starts a search; tickUntilPrimed runs ticks until the stack's
 * primed flag is set, by which point the player stands at the placed structure. While the player
 * is there, damage grows by one every 20 ticks; dropping the pearl or reaching the depletion time
 * brings the player back to 0.5, 64 and empties the hand. Other tests cover refuelling for two
 * levels, crafting clearing the keys, refusal messages, a search that finds nothing, and a
 * dimension change during the search.
 */
package net.garravio.ancestralenchants;

import static net.garravio.ancestralenchants.PortalRuneItemTest.place;
import static net.garravio.ancestralenchants.PortalRuneItemTest.said;
import static net.garravio.ancestralenchants.PortalRuneItemTest.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Uncanny Pearl searches every structure over player ticks, carries the player there for a while, then back. */
class UncannyPearlItemTest {
    /**
     * Set once in load and placed again by several tests.
     */
    static Structure grove;

    @BeforeAll
    static void load() {
        ModLoader.load();
        grove = PortalRuneItemTest.structure("pearl_grove");
    }

    static ServerPlayer playerWithPearl(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.UNCANNY_PEARL.get()));
        return player;
    }

    /**
     * A stack with no tag counts as not primed, as does one without the flag.
     */
    static boolean primed(ServerPlayer player) {
        CompoundTag tag = player.m_21205_().m_41783_();
        return tag != null && tag.m_128471_("DreadEyeIsPrimed");
    }

    /**
     * Stops at the first primed tick or after 2000 ticks; it does not fail itself, so a missing
     * priming shows up in the assertions that follow.
     */
    static void tickUntilPrimed(MinecraftServer server, ServerPlayer player) {
        for (int i = 0; i < 2000 && !primed(player); i++) {
            server.tickServer();
        }
    }

    @Test
    void useSearchesThenCarriesThePlayerTheDamageCountsTheSecondsAndDroppingReturns() {
        MinecraftServer server = new MinecraftServer(11L);
        // place returns the landing position, which the arrival check below compares against.
        BlockPos landing = place(server.m_129783_(), grove, 150, -150, 10);
        ServerPlayer player = playerWithPearl(server);

        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "The eye begins searching for a structure..."));
        tickUntilPrimed(server, player);
        // The player arrives centred on the landing block in x, at its exact height.
        assertEquals(landing.m_123341_() + 0.5, player.m_20185_());
        assertEquals(landing.m_123342_(), player.m_20186_());
        assertTrue(said(player, "Teleported to: Pearl Grove"));

        tick(server, 200);
        // 200 ticks give damage 10: one point per 20 ticks, so the damage counts whole seconds.
        assertEquals(10, player.m_21205_().m_41773_());

        player.drop(true);
        // Dropping the pearl brings the player back to 0.5, 64 and leaves the main hand empty.
        assertEquals(0.5, player.m_20185_());
        assertEquals(64.0, player.m_20186_());
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void refuelCostsTwoLevelsAndRestartsTheTimerThenExpiryReturnsAndUsesThePearlUp() {
        MinecraftServer server = new MinecraftServer(12L);
        place(server.m_129783_(), grove, 150, -150, 10);
        ServerPlayer player = playerWithPearl(server);
        player.useItem(InteractionHand.MAIN_HAND);
        tickUntilPrimed(server, player);
        tick(server, 400);

        // Exactly two levels are given, so a successful refuel must leave zero.
        player.f_36078_ = 2;
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, player.f_36078_);
        assertEquals(0, player.m_21205_().m_41773_());
        // Read right after the use, before any further tick, so the depletion time must be the
        // current game time plus 3600.
        long depletion = server.m_129783_().m_46467_() + 3600;
        assertEquals(depletion, player.m_21205_().m_41783_().m_128454_("DreadEyeDepletionGameTime"));

        tick(server, 3599);
        assertTrue(primed(player));
        // After 3599 ticks the damage is 179, since 3599 divided by 20 is 179.95 and only whole
        // seconds count; the next tick reaches the depletion time.
        assertEquals(179, player.m_21205_().m_41773_());
        server.tickServer();
        assertEquals(0.5, player.m_20185_());
        assertTrue(player.m_21205_().m_41619_());
    }

    @Test
    void craftingClearsThePearlsKeys() {
        MinecraftServer server = new MinecraftServer(13L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Item pearl = Moditems.UNCANNY_PEARL.get();
        ItemStack crafted = new ItemStack(pearl);
        // The crafted stack starts primed, with a return dimension and damage 40, so each of these
        // must be cleared by takeCraftedItem.
        crafted.m_41784_().m_128379_("DreadEyeIsPrimed", true);
        crafted.m_41784_().m_128359_("DreadEyeReturnDim", "minecraft:overworld");
        crafted.m_41721_(40);

        player.takeCraftedItem(crafted);
        // The result is found by item in the main inventory list rather than by slot.
        ItemStack held = player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == pearl).findFirst().orElseThrow();
        assertEquals(0, held.m_41773_());
        assertFalse(held.m_41784_().m_128441_("DreadEyeIsPrimed"));
        assertFalse(held.m_41784_().m_128441_("DreadEyeReturnDim"));
    }

    @Test
    void refusalsSayWhy() {
        MinecraftServer server = new MinecraftServer(14L);
        ServerPlayer player = playerWithPearl(server);

        // Nothing placed: the search runs on past the cooldown.
        player.useItem(InteractionHand.MAIN_HAND);
        // 201 ticks pass the 200-tick cooldown, and a second use must still be refused because the
        // first search is running.
        tick(server, 201);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "The eye is already searching..."));

        // Primed, with no levels to refuel.
        place(server.m_129783_(), grove, 150, -150, 10);
        tickUntilPrimed(server, player);
        // The player now has no levels, so 200 ticks after priming a refuel is refused and the
        // pearl stays primed.
        tick(server, 200);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "Not enough XP to refuel the eye!"));
        assertTrue(primed(player));
    }

    @Test
    void aSearchThatFindsNothingEndsAfterItsTenSeconds() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(15L);
        ServerPlayer player = playerWithPearl(server);
        player.useItem(InteractionHand.MAIN_HAND);
        // The loop allows 12 seconds of wall-clock time for a search that should give up after
        // ten, ticking with 1 ms sleeps between.
        long giveUp = System.currentTimeMillis() + 12_000L;
        while (!said(player, "No structure destination could be found.") && System.currentTimeMillis() < giveUp) {
            server.tickServer();
            Thread.sleep(1);
        }
        assertTrue(said(player, "No structure destination could be found."));
        player.useItem(InteractionHand.MAIN_HAND);
        // After a failed search a new use starts afresh: the newest message is the start of a new
        // search, not a refusal.
        assertEquals("The eye begins searching for a structure...", player.messages.get(player.messages.size() - 1).getString());
    }

    @Test
    void aPlayerWhoChangedDimensionMidSearchIsNeitherMovedNorPrimed() {
        MinecraftServer server = new MinecraftServer(16L);
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        place(nether, grove, 150, -150, 10);
        ServerPlayer player = playerWithPearl(server);
        player.useItem(InteractionHand.MAIN_HAND);
        // Right after the use the player is moved to the nether, where the only grove is placed,
        // so the search must not move or prime the player.
        player.m_8999_(nether, 0.5, 70, 0.5, 0, 0);
        tick(server, 40);
        assertFalse(primed(player));
        assertEquals(0.5, player.m_20185_());
    }
}
