/*
 * Rolls structure chest tables at one position and checks the mod's key, chalice, ingot and
 * enchanted Cupid gear. It checks their shares per table, their absence from other tables and
 * dimensions, and for the gear its enchantments, levels and count per chest. rollChest returns the
 * stacks themselves, so the enchantments can be read. share turns repeated rolls into the fraction
 * of chests that hold an item.
 */
package net.garravio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.garravio.ancestralenchants.Moditems;
import net.garravio.enchantments.ModEnchantments;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancestral Key, Sculk Chalice, Cupid Ingot and Cupid gear modifiers on chest loot, as their data sets them. */
class StructureChestLootModifiersTest {
    private static final BlockPos CHEST = new BlockPos(2, 64, 2);
    private static final ResourceLocation DUNGEON = new ResourceLocation("minecraft:chests/simple_dungeon");
    private static final ResourceLocation ANCIENT_CITY = new ResourceLocation("minecraft:chests/ancient_city");
    private static final ResourceLocation END_CITY = new ResourceLocation("minecraft:chests/end_city_treasure");

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A fresh chest with the loot table, read slot by slot as a player looking in would. */
    private static List<ItemStack> rollChest(ServerLevel level, ResourceLocation table) {
        // Another block is set first, so the chest set next is new rather than the one the last
        // roll filled.
        level.setBlock(CHEST, Blocks.f_50016_.m_49966_());
        level.setBlock(CHEST, Blocks.CHEST.m_49966_());
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(CHEST);
        chest.setLootTable(table);
        List<ItemStack> items = new ArrayList<>();
        for (int slot = 0; slot < chest.m_6643_(); slot++) {
            // m_8020_ is called twice per slot, and the stack added to the list is the one from
            // the second call.
            if (!chest.m_8020_(slot).m_41619_()) {
                items.add(chest.m_8020_(slot));
            }
        }
        return items;
    }

    private static double share(Item item, int chests, ServerLevel level, ResourceLocation table) {
        int n = 0;
        for (int i = 0; i < chests; i++) {
            // anyMatch counts a chest once, however many stacks of the item it holds.
            if (rollChest(level, table).stream().anyMatch(s -> s.m_41720_() == item)) {
                n++;
            }
        }
        // The count is divided as a double to give a fraction, so 0 chests would give NaN.
        return n / (double) chests;
    }

    @Test
    void keysChalicesAndIngotsFillOverworldChests() {
        MinecraftServer server = new MinecraftServer(31L);
        ServerLevel overworld = server.m_129783_();
        // As counts of 400 chests, the key's 0.12 ± 0.05 allows 28 to 68, and the ingot's 0.7 ±
        // 0.07 in end city chests allows 252 to 308.
        assertEquals(0.12, share(Moditems.ANCESTRAL_KEY.get(), 400, overworld, DUNGEON), 0.05);
        assertEquals(0.15, share(Moditems.SCULK_CHALICE.get(), 400, overworld, ANCIENT_CITY), 0.05);
        assertEquals(0.3, share(Moditems.CUPID_INGOT.get(), 400, overworld, ANCIENT_CITY), 0.07);
        // The end city table is rolled in the overworld level here, and the next test expects no
        // ingot from the same table in the End.
        assertEquals(0.7, share(Moditems.CUPID_INGOT.get(), 400, overworld, END_CITY), 0.07);
    }

    /** Only chest tables in the overworld; the chalice and ingot only from their tables (an end city chest in the End gets no ingot). */
    @Test
    void noKeyChaliceOrIngotElsewhere() {
        MinecraftServer server = new MinecraftServer(32L);
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        ServerLevel end = server.m_129880_(Level.END);
        // These compare against exactly 0.0 with no tolerance, so a single chest holding the item
        // in 100 fails.
        assertEquals(0.0, share(Moditems.ANCESTRAL_KEY.get(), 100, nether, DUNGEON));
        assertEquals(0.0, share(Moditems.SCULK_CHALICE.get(), 100, nether, ANCIENT_CITY));
        assertEquals(0.0, share(Moditems.SCULK_CHALICE.get(), 100, server.m_129783_(), DUNGEON));
        assertEquals(0.0, share(Moditems.CUPID_INGOT.get(), 100, server.m_129783_(), DUNGEON));
        assertEquals(0.0, share(Moditems.CUPID_INGOT.get(), 100, end, END_CITY));
    }

    @Test
    void cupidGearComesEnchantedFromCityChests() {
        MinecraftServer server = new MinecraftServer(33L);
        ServerLevel end = server.m_129880_(Level.END);
        Set<Item> armor = Set.of(Moditems.CUPID_HELMET.get(), Moditems.CUPID_CHESTPLATE.get(), Moditems.CUPID_LEGGINGS.get(), Moditems.CUPID_BOOTS.get());
        Set<Item> tools = Set.of(Moditems.CUPID_SWORD.get(), Moditems.CUPID_PICKAXE.get(), Moditems.CUPID_AXE.get(),
                Moditems.CUPID_SHOVEL.get(), Moditems.CUPID_HOE.get());
        int most = 0;
        // In 200 end city chests rolled in the End, every Cupid piece must carry
        // Enchantments.f_44986_ and the mod's curse of waning. Armour must carry two more
        // enchantments, and tools one that depends on whether the piece is the sword.
        for (int i = 0; i < 200; i++) {
            List<ItemStack> gear = rollChest(end, END_CITY).stream().filter(s -> armor.contains(s.m_41720_()) || tools.contains(s.m_41720_())).toList();
            most = Math.max(most, gear.size());
            for (ItemStack stack : gear) {
                Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
                assertTrue(enchants.containsKey(Enchantments.f_44986_) && enchants.containsKey(ModEnchantments.CURSE_OF_WANING.get()), enchants.toString());
                if (armor.contains(stack.m_41720_())) {
                    assertTrue(enchants.containsKey(Enchantments.f_44965_) && enchants.containsKey(Enchantments.f_44972_), enchants.toString());
                } else {
                    boolean sword = stack.m_41720_() == Moditems.CUPID_SWORD.get();
                    // The sword must have f_44977_ and lack f_44984_, and every other tool must
                    // have the reverse. The two assertEquals calls pin both directions.
                    assertEquals(sword, enchants.containsKey(Enchantments.f_44977_));
                    assertEquals(!sword, enchants.containsKey(Enchantments.f_44984_));
                }
                // Each level must lie between 1 and the enchantment's m_6586_ value. A level of 1
                // is still allowed when that value is below 1.
                enchants.forEach((e, lvl) -> assertTrue(lvl >= 1 && lvl <= Math.max(1, e.m_6586_()), e + " " + lvl));
            }
        }
        // most is the largest number of pieces in a single chest, so this needs at least one of
        // the 200 chests to hold two pieces and none to hold more.
        assertEquals(2, most, "two rolls in end city chests");
        ServerLevel overworld = server.m_129783_();
        int cityMost = 0;
        for (int i = 0; i < 100; i++) {
            cityMost = Math.max(cityMost, (int) rollChest(overworld, ANCIENT_CITY).stream().filter(s -> armor.contains(s.m_41720_()) || tools.contains(s.m_41720_())).count());
        }
        // Overworld ancient city chests must reach exactly one piece in 100 rolls, and dungeon
        // chests must hold none.
        assertEquals(1, cityMost, "one roll in ancient city chests");
        for (int i = 0; i < 100; i++) {
            assertTrue(rollChest(overworld, DUNGEON).stream().noneMatch(s -> armor.contains(s.m_41720_()) || tools.contains(s.m_41720_())));
        }
    }
}
