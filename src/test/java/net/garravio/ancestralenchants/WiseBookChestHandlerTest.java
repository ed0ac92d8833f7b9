/*
 * Tests that carrying a Wise Book adds one inscribed Ancestral Book to a loot chest the player
 * opens inside a structure's bounds, and that each such chest advances the book's progress tag.
 * The shared setup registers a test structure once and places a structure start with a bounding
 * box over x and z from 0 to 16 and y from 60 to 80. Each test then places chests at positions
 * inside or outside that box and clicks them through useItemOn. Books are counted only when they
 * carry a tag, so blank books or other items that other handlers drop into the same chest do not
 * affect the counts.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Opening a structure's loot chest while carrying a Wise Book adds an inscribed Ancestral Book to it. */
class WiseBookChestHandlerTest {
    /**
     * The id of the test structure. It is looked up or registered under this name before any test
     * runs.
     */
    private static final ResourceLocation RUIN = new ResourceLocation("ancestralenchants", "test_ruin");
    private static Structure ruin;

    @BeforeAll
    static void load() {
        ModLoader.load();
        ForgeRegistry<Structure> structures = (ForgeRegistry<Structure>) ForgeRegistries.STRUCTURES;
        // The structure is registered only if the id is absent, so a second load in the same JVM
        // reuses it instead of registering the id again.
        ruin = structures.containsKey(RUIN) ? structures.getValue(RUIN) : structures.register(RUIN, new Structure(HolderSet.m_205809_()));
    }

    private static ChestBlockEntity lootChest(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.m_49966_());
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos);
        // Every chest uses the same simple_dungeon loot table, so an inscribed book can only come
        // from the Wise Book handler.
        chest.setLootTable(new ResourceLocation("chests/simple_dungeon"));
        return chest;
    }

    /** The inscribed Ancestral Books in the chest (its loot and other handlers may add blank ones or other items). */
    private static List<ItemStack> books(ChestBlockEntity chest) {
        List<ItemStack> books = new ArrayList<>();
        // Scans every slot and keeps only Ancestral Book stacks that pass the tag check.
        for (int i = 0; i < chest.m_6643_(); i++) {
            if (chest.m_8020_(i).m_41720_() == Moditems.ANCESTRAL_BOOK.get() && chest.m_8020_(i).m_41782_()) {
                books.add(chest.m_8020_(i));
            }
        }
        return books;
    }

    private static ServerPlayer playerWith(MinecraftServer server, ItemStack wiseBook) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // The Wise Book goes into slot 3 while the selected slot is set to 8. The handler
        // therefore has to find the book without it being selected.
        player.m_150109_().m_6836_(3, wiseBook);
        player.m_150109_().selected = 8;
        return player;
    }

    @Test
    void aStructureChestGetsAnAncestralBook() {
        MinecraftServer server = new MinecraftServer(8L);
        ServerLevel level = server.m_129783_();
        level.m_215010_().addStart(new StructureStart(ruin, new BoundingBox(0, 60, 0, 16, 80, 16)));
        ItemStack wiseBook = new ItemStack(Moditems.WISE_BOOK.get());
        ServerPlayer player = playerWith(server, wiseBook);

        // Other handlers answering the same click (Boss Rune, Warped Ore) fill chests from their loot tables.
        for (int i = 1; i <= WiseBookItem.MAX_USES; i++) {
            BlockPos pos = new BlockPos(i, 64, 4);
            ChestBlockEntity chest = lootChest(level, pos);
            player.useItemOn(InteractionHand.MAIN_HAND, pos);

            List<ItemStack> books = books(chest);
            assertEquals(1, books.size(), "chest " + i);
            // The one inscribed book must carry an assigned enchantment.
            assertNotNull(AncestralBookItem.getAssignedEnchantment(books.get(0)));
            assertEquals(i, wiseBook.m_41783_().m_128451_(WiseBookItem.NBT_PROGRESS));
        }
    }

    @Test
    void theSameChestAnOutsideChestAFullChestOrASpentBookGiveNothing() {
        MinecraftServer server = new MinecraftServer(8L);
        ServerLevel level = server.m_129783_();
        level.m_215010_().addStart(new StructureStart(ruin, new BoundingBox(0, 60, 0, 16, 80, 16)));
        ItemStack wiseBook = new ItemStack(Moditems.WISE_BOOK.get());
        ServerPlayer player = playerWith(server, wiseBook);

        BlockPos opened = new BlockPos(2, 64, 2);
        ChestBlockEntity first = lootChest(level, opened);
        player.useItemOn(InteractionHand.MAIN_HAND, opened);
        // The same chest is clicked twice, yet it holds only one inscribed book.
        player.useItemOn(InteractionHand.MAIN_HAND, opened);
        assertEquals(1, books(first).size());

        // Position 40, 64, 40 lies outside the 0 to 16 box, so this chest gets nothing.
        BlockPos outside = new BlockPos(40, 64, 40);
        ChestBlockEntity away = lootChest(level, outside);
        player.useItemOn(InteractionHand.MAIN_HAND, outside);
        assertTrue(books(away).isEmpty());

        BlockPos fullPos = new BlockPos(6, 64, 6);
        ChestBlockEntity full = lootChest(level, fullPos);
        // Every slot is filled before the click, leaving no room for a book.
        for (int i = 0; i < full.m_6643_(); i++) {
            full.m_6836_(i, new ItemStack(Items.f_42398_));
        }
        player.useItemOn(InteractionHand.MAIN_HAND, fullPos);
        // Progress stays at 1. It counts only the first chest, so neither the outside chest nor
        // the full chest spent a use.
        assertEquals(1, wiseBook.m_41783_().m_128451_(WiseBookItem.NBT_PROGRESS));

        // Progress is forced to MAX_USES to stand for a used-up book. A fresh chest inside the box
        // then receives nothing.
        wiseBook.m_41783_().m_128405_(WiseBookItem.NBT_PROGRESS, WiseBookItem.MAX_USES);
        BlockPos lastPos = new BlockPos(8, 64, 8);
        ChestBlockEntity last = lootChest(level, lastPos);
        player.useItemOn(InteractionHand.MAIN_HAND, lastPos);
        assertTrue(books(last).isEmpty());
    }
}
