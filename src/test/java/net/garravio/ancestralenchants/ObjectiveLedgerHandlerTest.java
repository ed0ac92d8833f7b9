/*
 * Tests build a player holding the ledger in the main hand with a chosen crystal count in
 * inventory slot 20. They prime the ledger by using it, then use it on container blocks and count
 * the ash inside. Each test gives its new server its own seed, so the tests share no world. said
 * is borrowed from the rune test and matches whole chat lines exactly.
 */
package net.garravio.ancestralenchants;

import static net.garravio.ancestralenchants.PortalRuneItemTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Objective Ledger is primed with crystals, then pays out once into a container no player placed. */
class ObjectiveLedgerHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    static ServerPlayer playerWithLedger(MinecraftServer server, int crystals) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.QUEST_BOOK.get()));
        player.m_150109_().m_6836_(20, new ItemStack(Moditems.ANCESTRAL_CRYSTAL.get(), crystals));
        return player;
    }

    static ServerPlayer playerWithPrimedLedger(MinecraftServer server) {
        // Three is exactly the priming cost, so a player from this helper is left with no
        // crystals.
        ServerPlayer player = playerWithLedger(server, 3);
        player.useItem(InteractionHand.MAIN_HAND);
        return player;
    }

    static int ash(Container container) {
        return container.m_18947_(Moditems.NIGHTMARE_ASH.get());
    }

    @Test
    void useWithThreeCrystalsPrimesTheLedgerAndTakesThem() {
        MinecraftServer server = new MinecraftServer(31L);
        ServerPlayer player = playerWithLedger(server, 4);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(ObjectiveLedgerItem.isPrimed(player.m_21205_()));
        // Four crystals minus the cost of three leaves one.
        assertEquals(1, player.m_150109_().m_18947_(Moditems.ANCESTRAL_CRYSTAL.get()));
    }

    @Test
    void primingRefusalsSayWhy() {
        MinecraftServer server = new MinecraftServer(32L);
        // Two crystals, one short, are refused with a message and left untouched.
        ServerPlayer poor = playerWithLedger(server, 2);
        poor.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(poor, "The ledger demands 3x Ancestral Rite Crystal to awaken."));
        assertFalse(ObjectiveLedgerItem.isPrimed(poor.m_21205_()));
        assertEquals(2, poor.m_150109_().m_18947_(Moditems.ANCESTRAL_CRYSTAL.get()));

        ServerPlayer primed = playerWithLedger(server, 6);
        primed.useItem(InteractionHand.MAIN_HAND);
        // The second use meets an already primed ledger. Six crystals minus one charge of three
        // leaves three, which shows the second use took nothing.
        primed.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(primed, "The ledger is already awakened — open a chest to claim its reward."));
        assertEquals(3, primed.m_150109_().m_18947_(Moditems.ANCESTRAL_CRYSTAL.get()));
    }

    @Test
    void rightClickingAContainerNoPlayerPlacedFillsItOnceAndUsesTheLedgerUp() {
        MinecraftServer server = new MinecraftServer(33L);
        ServerLevel level = server.m_129783_();
        BlockPos pos = new BlockPos(3, 64, 3);
        // setBlock puts the chest in the world without a player placing it, so it qualifies for
        // the reward.
        level.setBlock(pos, Blocks.CHEST.m_49966_());
        Container chest = (Container) level.m_7702_(pos);
        ServerPlayer player = playerWithPrimedLedger(server);

        player.useItemOn(InteractionHand.MAIN_HAND, pos);
        assertTrue(player.m_21205_().m_41619_());
        // The counts are checked only as lower bounds (at least 10 ash, at least one of the other
        // item), so the payout can vary without breaking the test.
        assertTrue(ash(chest) >= 10, "ash " + ash(chest));
        assertTrue(chest.m_18947_(Items.f_220224_) >= 1);
        // The redeemed flag is stored in the block entity's persistent data under this key; the
        // next test shows that a container paid once gives nothing again.
        assertTrue(level.m_7702_(pos).getPersistentData().m_128471_("ancestralenchants_ledger_reward_redeemed"));
    }

    @Test
    void aContainerAlreadyRewardedOrPlacedByAPlayerGivesNothing() {
        MinecraftServer server = new MinecraftServer(34L);
        ServerLevel level = server.m_129783_();
        BlockPos loot = new BlockPos(3, 64, 3);
        level.setBlock(loot, Blocks.SHULKER_BOX.m_49966_());
        ServerPlayer first = playerWithPrimedLedger(server);
        first.useItemOn(InteractionHand.MAIN_HAND, loot);
        // The ash from the first claim is recorded so the second claim can be compared against it.
        int ash = ash((Container) level.m_7702_(loot));
        assertTrue(ash >= 10);

        // A second, freshly primed player gets no extra ash from the same box and keeps the ledger
        // primed, so a refused claim costs nothing.
        ServerPlayer player = playerWithPrimedLedger(server);
        player.useItemOn(InteractionHand.MAIN_HAND, loot);
        assertEquals(ash, ash((Container) level.m_7702_(loot)));
        assertTrue(ObjectiveLedgerItem.isPrimed(player.m_21205_()));

        BlockPos placed = new BlockPos(5, 64, 3);
        // Because the barrel is placed through the player rather than setBlock, it pays 0 and the
        // ledger stays primed.
        player.placeBlock(placed, Blocks.BARREL.m_49966_());
        player.useItemOn(InteractionHand.MAIN_HAND, placed);
        assertEquals(0, ash((Container) level.m_7702_(placed)));
        assertTrue(ObjectiveLedgerItem.isPrimed(player.m_21205_()));
    }
}
