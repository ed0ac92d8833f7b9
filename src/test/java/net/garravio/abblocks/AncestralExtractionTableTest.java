/*
 * Table.place starts a server, places the block and right-clicks it. The tests then feed inputs
 * through menu clicks, advance server ticks and read output slots 4-12 as "count item" strings.
 * Each test checks one rule: timing, recipe results, operation order and output merging, tiered
 * mob drops, ore counting, progress reset and blocking, the client screen, shift-click routing,
 * saving, and drops on breaking. Every Table.place makes a new server, so tables never share
 * state.
 */
package net.garravio.abblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.garravio.client.AncestralExtractionTableScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancestral Extraction Table, placed, opened, fed and ticked by the game. */
class AncestralExtractionTableTest {
    /**
     * Every table sits at this position, which blockEntity and the save test look up.
     */
    private static final BlockPos POS = new BlockPos(3, 64, 3);
    private static final ResourceLocation TEXTURE = new ResourceLocation("ancestralenchants", "textures/gui/ancestral_extraction_table.png");

    @BeforeAll
    static void load() {
        // Loads the mod once before any test so its registries and RegistryObjects resolve.
        ModLoader.load();
        // Forge's ore tag, as the game's data fills it (ancient debris is an ore).
        ((ForgeRegistry<Item>) ForgeRegistries.ITEMS).tag(Tags.Items.ORES).add(Items.f_42792_);
    }

    private static ItemStack stack(ItemLike item, int count) {
        return new ItemStack(item, count);
    }

    /** A table a player placed and right-clicked: the player with its menu open. */
    private record Table(MinecraftServer server, ServerPlayer player, AncestralExtractionTableMenu menu) {
        /**
         * player.f_36096_ holds the menu the right-click opened; the cast fails the test if some
         * other menu opened.
         */
        static Table place() {
            MinecraftServer server = new MinecraftServer(1L);
            ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
            player.placeBlock(POS, ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get().m_49966_());
            player.useItemOn(InteractionHand.MAIN_HAND, POS);
            return new Table(server, player, (AncestralExtractionTableMenu) player.f_36096_);
        }

        /** The stack goes into the player's inventory, is picked up and put down on the table slot. */
        void put(int tableSlot, ItemStack stack) {
            // Inventory index 9 is menu slot 13, the first slot of the main rows, which the first
            // click reads.
            player.m_150109_().m_6836_(9, stack);
            menu.clicked(13, ClickAction.PRIMARY, player);
            menu.clicked(tableSlot, ClickAction.PRIMARY, player);
        }

        void tick(int ticks) {
            for (int tick = 0; tick < ticks; tick++) {
                server.tickServer();
            }
        }

        ItemStack slot(int index) {
            return menu.f_38839_.get(index).m_7993_();
        }

        /** The output slots 4-12, as "count item" (empty ones left out). */
        List<String> outputs() {
            List<String> out = new ArrayList<>();
            for (int i = 4; i < 13; i++) {
                if (!slot(i).m_41619_()) {
                    out.add(slot(i).m_41613_() + " " + ForgeRegistries.ITEMS.getKey(slot(i).m_41720_()).m_135815_());
                }
            }
            return out;
        }

        AncestralExtractionTableBlockEntity blockEntity() {
            return (AncestralExtractionTableBlockEntity) server.m_129783_().m_7702_(POS);
        }
    }

    @Test
    void inputsSummedAcrossSlotsAreProcessedIn200Ticks() {
        Table table = Table.place();
        table.put(1, stack(Moditems.ANCESTRAL_QUARTZ.get(), 5));
        table.put(3, stack(Moditems.ANCESTRAL_QUARTZ.get(), 6));

        table.tick(199);
        assertEquals(List.of(), table.outputs());
        table.tick(1);

        assertEquals(List.of("1 diamond"), table.outputs());
        assertTrue(table.slot(1).m_41619_());
        assertEquals(3, table.slot(3).m_41613_());
    }

    @Test
    void eachFixedOperationGivesItsResult() {
        // TreeMap runs the operations in key order, and each gets a fresh table, so no leftover
        // input or output carries over.
        Map<String, ItemStack> operations = new TreeMap<>(Map.of(
                "3 ancestral_star", stack(Items.f_42415_, 1),
                "1 nightmare_structure_book", stack(Items.f_42418_, 1),
                "1 ancestral_book", stack(Moditems.ANCESTRAL_STAR.get(), 8),
                "1 moonlit_rose", stack(Moditems.ANCESTRAL_CRYSTAL.get(), 1),
                "2 ancestral_shard", stack(Moditems.NIGHTMARE_ASH.get(), 1),
                "4 nightmare_ash", stack(Items.f_220194_, 1),
                "1 runic_ring", stack(Moditems.CUPID_INGOT.get(), 1)));
        operations.forEach((result, input) -> {
            Table table = Table.place();
            table.put(0, input);
            table.tick(200);
            assertEquals(List.of(result), table.outputs(), input.toString());
            // Each input is one operation's worth, so slot 0 ends empty.
            assertTrue(table.slot(0).m_41619_());
        });
    }

    @Test
    void theFirstMatchingOperationRunsAndResultsTopUpBeforeEmptySlots() {
        // After the book cycle, slot 0 still holds one f_42418_, yet the next cycle makes stars
        // from slot 1, so the operation is picked by the table's operation order, not by slot.
        Table table = Table.place();
        table.put(0, stack(Items.f_42418_, 2));
        table.tick(200);
        table.put(1, stack(Items.f_42415_, 1));
        table.tick(200);
        assertEquals(List.of("1 nightmare_structure_book", "3 ancestral_star"), table.outputs());

        // Removing the leftover input and the book frees slot 4. The new 3 stars then join the 3
        // in slot 5, giving 6 there while slot 4 stays empty.
        table.menu().shiftClick(0, table.player());
        table.menu().shiftClick(4, table.player());
        table.put(0, stack(Items.f_42415_, 1));
        table.tick(200);

        assertTrue(table.slot(4).m_41619_());
        assertEquals(List.of("6 ancestral_star"), table.outputs());
    }

    @Test
    void mobDropsGoByTheirHighestTierOnly() {
        // With four tiers at once, each 200-tick cycle takes only the highest tier present, giving
        // crystal, shard, diamond, then quartz, one per cycle.
        Table table = Table.place();
        table.put(0, stack(Items.f_42451_, 3));
        table.put(1, stack(Items.f_42679_, 1));
        table.put(2, stack(Items.f_42686_, 1));
        table.put(3, stack(Moditems.NIGHTMARE_ARROW.get(), 1));

        table.tick(200);
        assertEquals(List.of("1 ancestral_crystal"), table.outputs());
        table.tick(200);
        assertEquals(List.of("1 ancestral_crystal", "1 ancestral_shard"), table.outputs());
        table.tick(200);
        assertEquals(List.of("1 ancestral_crystal", "1 ancestral_shard", "1 diamond"), table.outputs());
        table.tick(200);
        assertEquals(List.of("1 ancestral_crystal", "1 ancestral_shard", "1 diamond", "1 ancestral_quartz"), table.outputs());

        // A single f_42681_ on its own gives one diamond.
        Table head = Table.place();
        head.put(0, stack(Items.f_42681_, 1));
        head.tick(200);
        assertEquals(List.of("1 diamond"), head.outputs(), "a zombie head is an uncommon mob drop");

        // Two f_42525_ make nothing, while the three f_42451_ above gave a quartz.
        Table twoCommon = Table.place();
        twoCommon.put(0, stack(Items.f_42525_, 2));
        twoCommon.tick(200);
        assertEquals(List.of(), twoCommon.outputs());
    }

    @Test
    void threeOreLikeItemsMakeThreeQuartz() {
        // f_42792_ counts through the ore tag added in load. Of the four ore-like items, one cycle
        // takes the first three and yields 3 quartz, leaving slot 3's cupid ore.
        Table table = Table.place();
        table.put(0, stack(Items.f_42792_, 1));
        table.put(1, stack(Moditems.RAW_CUPID.get(), 1));
        table.put(2, stack(Items.f_42419_, 1));
        table.put(3, stack(Moditems.CUPID_ORE_ITEM.get(), 1));

        table.tick(200);

        assertEquals(List.of("3 ancestral_quartz"), table.outputs());
        assertTrue(table.slot(0).m_41619_() && table.slot(1).m_41619_() && table.slot(2).m_41619_());
        assertEquals(Moditems.CUPID_ORE_ITEM.get(), table.slot(3).m_41720_());
    }

    @Test
    void progressResetsWithoutAnOperationRestartsOnAChangeAndHoldsOnAFullOutput() {
        // 100 of 200 ticks scales to 100 * 16 / 200 = 8; with the input gone, one tick later the
        // arrow drops to 0.
        Table table = Table.place();
        table.put(0, stack(Items.f_42415_, 1));
        table.tick(100);
        assertEquals(8, table.menu().getScaledArrowProgress());
        table.menu().shiftClick(0, table.player());
        table.tick(1);
        assertEquals(0, table.menu().getScaledArrowProgress());

        // Adding 8 quartz mid-cycle switches the match to the quartz operation and the count
        // starts over: nothing after 199 more ticks, then a diamond on the 200th.
        table.put(0, stack(Items.f_42415_, 1));
        table.tick(100);
        table.put(1, stack(Moditems.ANCESTRAL_QUARTZ.get(), 8));
        table.tick(199);
        assertEquals(List.of(), table.outputs());
        table.tick(1);
        assertEquals(List.of("1 diamond"), table.outputs());

        // Ten inputs, nine output slots: nine cycles take 1800 ticks and each result fills its own
        // slot. For the last 300 ticks progress holds with one input left, and freeing slot 4 lets
        // the tenth finish within 200 ticks.
        Table full = Table.place();
        full.put(0, stack(Items.f_42418_, 10));
        full.tick(1800 + 300);
        assertEquals(9, full.outputs().size());
        assertEquals(1, full.slot(0).m_41613_());
        full.menu().shiftClick(4, full.player());
        full.tick(200);
        assertEquals(9, full.outputs().size());
        assertTrue(full.slot(0).m_41619_());
    }

    @Test
    void rightClickOpensTheMenuAndTheScreenDrawsTheProgressArrow() {
        // The client screen holds its own menu, built from the buffer and distinct from the server
        // menu, with 13 table and 36 player slots.
        Table table = Table.place();
        AncestralExtractionTableScreen screen = assertInstanceOf(AncestralExtractionTableScreen.class, Minecraft.m_91087_().screen);
        assertNotSame(table.menu(), screen.f_97732_);
        assertEquals(13 + 36, screen.f_97732_.f_38839_.size());

        GuiGraphics idle = new GuiGraphics(427, 240);
        screen.m_88315_(idle, 0, 0, 0.0F);
        // On a 427 by 240 GUI, the 176 by 166 background is centered at ((427 - 176) / 2, (240 -
        // 166) / 2) = (125, 37).
        assertEquals(List.of(new GuiGraphics.Blit(TEXTURE, 125, 37, 0, 0, 176, 166)), idle.blits);

        table.put(0, stack(Items.f_42415_, 1));
        table.tick(100);
        GuiGraphics working = new GuiGraphics(427, 240);
        screen.m_88315_(working, 0, 0, 0.0F);
        // Halfway through, the arrow is blitted 8 wide from v 166 at (125 + 70, 37 + 33) = (195,
        // 70), matching getScaledArrowProgress.
        assertEquals(List.of(new GuiGraphics.Blit(TEXTURE, 125, 37, 0, 0, 176, 166),
                new GuiGraphics.Blit(TEXTURE, 195, 70, 0, 166, 8, 16)), working.blits);
    }

    @Test
    void shiftClicksFillOnlyTheInputsAndEmptyTheTableIntoTheInventory() {
        Table table = Table.place();
        List<Item> items = List.of(Items.f_42415_, Items.f_42500_, Items.f_42401_, Items.f_42402_, Items.f_42403_);
        for (Item item : items) {
            // Each item enters at inventory index 9 and is shift-clicked from menu slot 13. The
            // first four fill inputs 0-3 in order, and the fifth stays in the inventory, since
            // outputs never accept shift-clicks.
            table.player().m_150109_().m_6836_(9, stack(item, 1));
            table.menu().shiftClick(13, table.player());
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(items.get(i), table.slot(i).m_41720_());
        }
        assertEquals(List.of(), table.outputs());
        assertEquals(Items.f_42403_, table.player().m_150109_().m_8020_(9).m_41720_());

        table.tick(200);
        // Shift-clicking output slot 4 moves all 3 stars into the inventory.
        table.menu().shiftClick(4, table.player());

        assertEquals(3, table.player().m_150109_().m_18947_(Moditems.ANCESTRAL_STAR.get()));
        assertEquals(List.of(), table.outputs());
    }

    @Test
    void aSavedTableLoadsWithItsContentsAndProgress() {
        Table table = Table.place();
        // The table is saved after 50 ticks and loaded into a fresh level at the same position.
        // Contents and progress survive, and 150 more ticks complete the 200-tick cycle, taking 8
        // of the 9 quartz.
        table.put(0, stack(Moditems.ANCESTRAL_QUARTZ.get(), 9));
        table.tick(50);
        CompoundTag saved = table.blockEntity().m_187480_();

        ServerLevel level = new MinecraftServer(1L).m_129783_();
        BlockState state = ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get().m_49966_();
        level.setBlock(POS, state);
        level.setBlockEntity(BlockEntity.loadStatic(POS, state, saved));
        AncestralExtractionTableBlockEntity loaded = (AncestralExtractionTableBlockEntity) level.m_7702_(POS);

        assertEquals(9, loaded.getItemHandler().getStackInSlot(0).m_41613_());
        assertEquals(50, loaded.getProgress());
        assertEquals(200, loaded.getTotalTime());
        for (int tick = 0; tick < 150; tick++) {
            level.m_7654_().tickServer();
        }
        assertEquals(Items.f_42415_, loaded.getItemHandler().getStackInSlot(4).m_41720_());
        assertEquals(1, loaded.getItemHandler().getStackInSlot(0).m_41613_());
    }

    @Test
    void breakingTheTableDropsWhatItHolds() {
        Table table = Table.place();
        table.put(0, stack(Items.f_42415_, 2));
        // One cycle leaves one f_42415_ input and 3 stars; m_46961_ with true then puts both on
        // the ground within a box grown by 1.0 around the table.
        table.tick(200);
        ServerLevel level = table.server().m_129783_();

        level.m_46961_(POS, true);

        List<String> dropped = level.m_6443_(ItemEntity.class, new AABB(POS).m_82400_(1.0), item -> true).stream()
                .map(item -> item.m_32055_().m_41613_() + " " + ForgeRegistries.ITEMS.getKey(item.m_32055_().m_41720_()).m_135815_())
                .toList();
        assertEquals(List.of("1 diamond", "3 ancestral_star"), dropped);
    }
}
