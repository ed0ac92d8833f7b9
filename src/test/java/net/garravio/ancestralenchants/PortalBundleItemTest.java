/*
 * Tests place a chest at CHEST and bind a bundle to it with boundPlayer's sneak-use. They then
 * send items by three routes: plain use on the other hand's stack, right-clicks inside the
 * inventory menu, and a direct call to the item's slot-click method. The bundle stack reads 1
 * after binding and 2 while items wait inside it, so assertions on that value check the bundle's
 * state as well as the chest contents. Chat lines are matched exactly through said.
 */
package net.garravio.ancestralenchants;

import static net.garravio.ancestralenchants.PortalRuneItemTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Warped bundle binds to a chest and sends what is put in it there. */
class PortalBundleItemTest {
    /** The block the player (at the spawn, looking south) has in sight. */
    static final BlockPos CHEST = new BlockPos(0, 65, 2);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A player holding a bundle bound, by a sneak-use, to the chest placed in sight. */
    static ServerPlayer boundPlayer(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.PORTAL_BUNDLE.get()));
        // Shift is held only for this one use. Later uses in the tests therefore go through
        // without sneaking and send items instead of rebinding.
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
        return player;
    }

    static ChestBlockEntity chest(ServerLevel level, BlockPos pos) {
        return (ChestBlockEntity) level.m_7702_(pos);
    }

    @Test
    void sneakUseBindsAndUseSendsTheOtherHandToTheChestToppingUpFirst() {
        MinecraftServer server = new MinecraftServer(21L);
        ServerLevel level = server.m_129783_();
        level.setBlock(CHEST, Blocks.CHEST.m_49966_());
        // Slot 3 starts at 60, leaving room for 4 more, so topping up can be measured.
        chest(level, CHEST).m_6836_(3, new ItemStack(Items.f_42415_, 60));

        ServerPlayer player = boundPlayer(server);
        assertTrue(said(player, "Bundle bound to chest."));
        assertEquals(1, player.m_21205_().m_41773_());

        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 10));
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(player.m_21206_().m_41619_());
        // Of the 10 sent, 4 raise slot 3 from 60 to 64 and the other 6 land in slot 0.
        assertEquals(64, chest(level, CHEST).m_8020_(3).m_41613_());
        assertEquals(6, chest(level, CHEST).m_8020_(0).m_41613_());
        assertEquals(1, player.m_21205_().m_41773_());
        assertTrue(said(player, "Items warped to chest."));
    }

    @Test
    void aFullChestKeepsTheItemsUntilARetryEvery60TicksAndAChestGoneGivesThemBack() {
        MinecraftServer server = new MinecraftServer(22L);
        ServerLevel level = server.m_129783_();
        level.setBlock(CHEST, Blocks.CHEST.m_49966_());
        // All 27 slots of a single chest are filled to 64, so nothing sent can fit.
        for (int slot = 0; slot < 27; slot++) {
            chest(level, CHEST).m_6836_(slot, new ItemStack(Items.f_42398_, 64));
        }
        ServerPlayer player = boundPlayer(server);

        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42415_, 5));
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "Chest full. Items buffered in bundle."));
        // The value 2 shows that the 5 items are held in the bundle, not lost.
        assertEquals(2, player.m_21205_().m_41773_());
        // Freeing slot 7 makes room, but nothing moves until the retry tick.
        chest(level, CHEST).m_6836_(7, ItemStack.f_41583_);
        // Stops with game time at 59 modulo 60. The next tick reaches a multiple of 60, where the
        // retry runs, so the value must still be 2 here.
        while (level.m_46467_() % 60 != 59) {
            server.tickServer();
        }
        assertEquals(2, player.m_21205_().m_41773_());
        server.tickServer();
        // On the retry the 5 buffered items land in the freed slot 7, and the value returns to 1.
        assertEquals(5, chest(level, CHEST).m_8020_(7).m_41613_());
        assertEquals(1, player.m_21205_().m_41773_());

        // With the chest broken, the next send fails, and the 3 items end up back in the player's
        // inventory.
        player.breakBlock(CHEST);
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Items.f_42417_, 3));
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(said(player, "Chest invalid. Items returned."));
        assertEquals(3, player.m_150109_().m_18947_(Items.f_42417_));
    }

    @Test
    void rightClickingWithTheBundleOnASlotOrAStackOnTheBundleSendsTheStackToADoubleChest() {
        MinecraftServer server = new MinecraftServer(23L);
        ServerLevel level = server.m_129783_();
        BlockPos partner = CHEST.m_121945_(Direction.EAST);
        // CHEST and its east neighbour form a double chest as its LEFT and RIGHT halves. Filling
        // all 27 slots of the CHEST half forces sent items into the partner.
        level.setBlock(CHEST, Blocks.CHEST.m_49966_().setValue(ChestBlock.f_51479_, ChestType.LEFT));
        level.setBlock(partner, Blocks.CHEST.m_49966_().setValue(ChestBlock.f_51479_, ChestType.RIGHT));
        for (int slot = 0; slot < 27; slot++) {
            chest(level, CHEST).m_6836_(slot, new ItemStack(Items.f_42398_, 64));
        }
        ServerPlayer player = boundPlayer(server);
        AbstractContainerMenu menu = player.f_36095_;

        // The bundle is moved from the main hand to the menu's carried stack, as if picked up with
        // the cursor.
        menu.setCarried(player.m_21205_());
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.m_150109_().m_6836_(9, new ItemStack(Items.f_42415_, 7));
        // A secondary click with the carried bundle on slot 9 sends its 7 items into the partner
        // half and leaves the slot empty.
        menu.clicked(9, ClickAction.SECONDARY, player);
        assertTrue(player.m_150109_().m_8020_(9).m_41619_());
        assertEquals(7, chest(level, partner).m_18947_(Items.f_42415_));

        // The roles swap: the bundle goes into slot 10 and a stack of 4 is carried and clicked
        // onto it. The carried stack empties and the 4 reach the partner.
        player.m_150109_().m_6836_(10, menu.getCarried());
        menu.setCarried(new ItemStack(Items.f_42417_, 4));
        menu.clicked(10, ClickAction.SECONDARY, player);
        assertTrue(menu.getCarried().m_41619_());
        assertEquals(4, chest(level, partner).m_18947_(Items.f_42417_));
    }

    @Test
    void aSlotIsTakenFromAsTheGameTakesFromItUsingUpACraftsIngredientsAndLeavingALockedSlot() {
        MinecraftServer server = new MinecraftServer(24L);
        ServerLevel level = server.m_129783_();
        level.setBlock(CHEST, Blocks.CHEST.m_49966_());
        ServerPlayer player = boundPlayer(server);
        ItemStack bundle = player.m_21205_();
        SimpleContainer grid = new SimpleContainer(1);
        grid.m_6836_(0, new ItemStack(Items.f_42398_));
        // A crafting result: taking it uses up the grid.
        Slot result = new Slot(new SimpleContainer(1), 0, 0, 0) {
            @Override
            public void onTake(Player taker, ItemStack taken) {
                grid.m_8020_(0).m_41774_(1);
            }
        };
        result.m_5852_(new ItemStack(Items.f_42415_, 4));
        // An armour slot held by a curse of binding.
        Slot locked = new Slot(new SimpleContainer(1), 0, 0, 0) {
            @Override
            public boolean mayPickup(Player taker) {
                return false;
            }
        };
        locked.m_5852_(new ItemStack(Items.f_42417_));

        // The bundle item's m_142207_ is called directly with the result slot. It returns true, 4
        // reach the chest, and onTake has emptied the grid, so the bundle took the stack the way
        // the game takes from that slot.
        assertTrue(bundle.m_41720_().m_142207_(bundle, result, ClickAction.SECONDARY, player));
        assertEquals(4, chest(level, CHEST).m_18947_(Items.f_42415_));
        assertTrue(grid.m_8020_(0).m_41619_());
        // On the slot whose mayPickup is false, the one item stays and none reaches the chest.
        bundle.m_41720_().m_142207_(bundle, locked, ClickAction.SECONDARY, player);
        assertEquals(1, locked.m_7993_().m_41613_());
        assertEquals(0, chest(level, CHEST).m_18947_(Items.f_42417_));
    }
}
