/*
 * Rolls chest loot tables many times at one block position and measures how often the mod's
 * Ancestral Book or Ancestral Shard turns up. rollChest rebuilds the chest on every call, so the
 * rolls do not depend on each other. holding turns repeated rolls into a count of chests that
 * contain the item, and the tests compare that count as a share against the chance for each
 * dimension or table. A third test kills 100 zombies by a player in the End and requires that
 * neither item appear among the drops.
 */
package net.garravio.ancestralspawn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancestral Book and Ancestral Shard modifiers on chest loot, with the chances their data sets. */
class ChestLootModifiersTest {
    /**
     * Every roll reuses this one position, and each call to rollChest replaces the block there.
     */
    private static final BlockPos CHEST = new BlockPos(2, 64, 2);
    private static final ResourceLocation DUNGEON = new ResourceLocation("minecraft:chests/simple_dungeon");
    private static final ResourceLocation ANCIENT_CITY = new ResourceLocation("minecraft:chests/ancient_city");

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A fresh chest with the loot table, read slot by slot as a player looking in would: its items. */
    static List<Item> rollChest(ServerLevel level, ResourceLocation table) {
        // Another block is set first, so the chest set next starts fresh rather than being the one
        // the last roll filled.
        level.setBlock(CHEST, Blocks.f_50016_.m_49966_());
        level.setBlock(CHEST, Blocks.CHEST.m_49966_());
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(CHEST);
        chest.setLootTable(table);
        List<Item> items = new ArrayList<>();
        // Reading the slots is what the loot is expected to be filled through, as when a player
        // opens the chest. An item is listed once per non-empty slot, so an item in two slots
        // appears twice.
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            ItemStack stack = chest.m_8020_(slot);
            if (!stack.m_41619_()) {
                items.add(stack.m_41720_());
            }
        }
        return items;
    }

    /** How many of the chests held the item. */
    static int holding(Item item, int chests, ServerLevel level, ResourceLocation table) {
        int n = 0;
        for (int i = 0; i < chests; i++) {
            // contains counts a chest once, however many of its slots hold the item.
            if (rollChest(level, table).contains(item)) {
                n++;
            }
        }
        return n;
    }

    @Test
    void booksFillChestsMoreOftenTheFurtherTheDimension() {
        MinecraftServer server = new MinecraftServer(21L);
        Item book = Moditems.ANCESTRAL_BOOK.get();
        // With 400 chests, a tolerance of 0.07 allows 28 chests either way. The overworld, for
        // example, must show between 92 and 148 chests with books.
        int chests = 400;
        int overworld = holding(book, chests, server.m_129880_(Level.f_46428_), DUNGEON);
        int nether = holding(book, chests, server.m_129880_(Level.f_46429_), DUNGEON);
        int end = holding(book, chests, server.m_129880_(Level.END), DUNGEON);
        // The same dungeon table is rolled in all three levels, so only the level differs between
        // the expected shares of 0.3, 0.45 and 0.6.
        assertEquals(0.3, overworld / (double) chests, 0.07);
        assertEquals(0.45, nether / (double) chests, 0.07);
        assertEquals(0.6, end / (double) chests, 0.07);
    }

    @Test
    void shardsOnlyInAncientCityChests() {
        MinecraftServer server = new MinecraftServer(22L);
        ServerLevel level = server.m_129783_();
        Item shard = Moditems.ANCESTRAL_SHARD.get();
        // For 300 chests a tolerance of 0.08 means 66 to 114 chests with a shard. The dungeon
        // table must give none at all in 100 chests.
        assertEquals(0.3, holding(shard, 300, level, ANCIENT_CITY) / 300.0, 0.08);
        assertEquals(0, holding(shard, 100, level, DUNGEON));
    }

    /** Neither drops from a mob's loot, though a book's rule reads only the table's path. */
    @Test
    void noBookOrShardFromAMobKill() {
        MinecraftServer server = new MinecraftServer(23L);
        ServerLevel level = server.m_129880_(Level.END);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        for (int i = 0; i < 100; i++) {
            // The zombies are never given a position, and the check that follows reads every
            // entity in the level rather than a box.
            var zombie = EntityType.f_20501_.m_20615_(level);
            level.m_7967_(zombie);
            zombie.m_6469_(level.damageSources().m_269075_(player), 10000.0F);
        }
        // Drops from all 100 kills are pooled from the whole End level before the two items are
        // looked for, and the message prints the full list.
        List<Item> drops = StreamSupport.stream(level.m_8583_().spliterator(), false).filter(e -> e instanceof ItemEntity)
                .map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
        assertTrue(!drops.contains(Moditems.ANCESTRAL_BOOK.get()) && !drops.contains(Moditems.ANCESTRAL_SHARD.get()), drops.toString());
    }
}
