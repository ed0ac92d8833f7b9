/*
 * Drives the anvil with the mod's catalysts and books and checks the previewed output, its level
 * cost and what taking the output returns to the player. Each case builds stacks with enchanted or
 * inscribed, puts them into a fresh AnvilMenu as left then right, and reads getOutput, getCost or
 * takeOutput. An empty output means the combination is refused. Cases that check returned items
 * share one player between menus so its inventory can be counted afterwards.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.garravio.enchantments.ModEnchantments;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The anvil recipes of the mod's catalysts and books, and what taking their output gives back. */
class AncestralBookAnvilHandlerTest {
    /**
     * Fetched in load after ModLoader.load, so the registration has run first.
     */
    private static Enchantment waning;

    @BeforeAll
    static void load() {
        ModLoader.load();
        waning = ModEnchantments.CURSE_OF_WANING.get();
    }

    private static ServerPlayer player() {
        // Makes a new server on every call, so players from different calls share no inventory.
        // m_6749_(100) is applied to each one before use.
        ServerPlayer player = new MinecraftServer(12L).m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_6749_(100);
        return player;
    }

    private static AnvilMenu anvil(ServerPlayer player, ItemStack left, ItemStack right) {
        AnvilMenu menu = new AnvilMenu(player);
        // Left is set before right. The tests put the item being changed on the left and the
        // catalyst or book on the right, except where a case swaps them on purpose.
        menu.setLeft(left);
        menu.setRight(right);
        return menu;
    }

    private static AnvilMenu anvil(ItemStack left, ItemStack right) {
        return anvil(player(), left, right);
    }

    /** An item with the given enchantments, as pairs of enchantment and level. */
    private static ItemStack enchanted(Item item, Object... pairs) {
        ItemStack stack = new ItemStack(item);
        for (int i = 0; i < pairs.length; i += 2) {
            if (item == Items.f_42690_) {
                EnchantedBookItem.m_41153_(stack, new EnchantmentInstance((Enchantment) pairs[i], (Integer) pairs[i + 1]));
            } else {
                stack.m_41663_((Enchantment) pairs[i], (Integer) pairs[i + 1]);
            }
        }
        return stack;
    }

    private static Item sword() {
        return Moditems.CUPID_SWORD.get();
    }

    private static Map<Enchantment, Integer> enchants(ItemStack stack) {
        return EnchantmentHelper.m_44831_(stack);
    }

    private static int count(ServerPlayer player, Item item) {
        return player.m_150109_().m_18947_(item);
    }

    @Test
    void waningBlocksTheAnvilUnlessItsBookGoesOntoAnUncursedItem() {
        ItemStack cursed = enchanted(sword(), waning, 1);
        // A cursed item takes neither a book nor crimson flame: both previews are empty.
        assertTrue(anvil(cursed, enchanted(Items.f_42690_, Enchantments.f_44977_, 2)).getOutput().m_41619_());
        assertTrue(anvil(cursed, new ItemStack(Moditems.CRIMSON_FLAME.get())).getOutput().m_41619_());
        // The curse's own book still goes onto an uncursed sword, and the output holds only that
        // curse at level 1.
        ItemStack vanilla = anvil(new ItemStack(sword()), enchanted(Items.f_42690_, waning, 1)).getOutput();
        assertEquals(Map.of(waning, 1), enchants(vanilla));
    }

    @Test
    void blessingGreaseStripsCursesAtOneLevelEach() {
        AnvilMenu menu = anvil(enchanted(sword(), Enchantments.f_44977_, 3, waning, 1), new ItemStack(Moditems.BLESSING_GREASE.get()));
        assertEquals(Map.of(Enchantments.f_44977_, 3), enchants(menu.getOutput()));
        // One curse removed at one level gives a cost of 1.
        assertEquals(1, menu.getCost());
        // With the grease on the left instead, the anvil gives nothing.
        assertTrue(anvil(new ItemStack(Moditems.BLESSING_GREASE.get()), enchanted(sword(), Enchantments.f_44977_, 3)).getOutput().m_41619_());
    }

    @Test
    void crimsonFlameRaisesEveryEnchantmentUpToItsMax() {
        ItemStack flame = new ItemStack(Moditems.CRIMSON_FLAME.get());
        AnvilMenu menu = anvil(enchanted(sword(), Enchantments.f_44977_, 3, Enchantments.f_44986_, 3), flame);
        // f_44977_ rises from 3 to 4 while f_44986_ stays at 3, so each enchantment goes up by one
        // only while it is below its max. The cost for this pair is 5.
        assertEquals(Map.of(Enchantments.f_44977_, 4, Enchantments.f_44986_, 3), enchants(menu.getOutput()));
        assertEquals(5, menu.getCost());
        // Nothing to raise at level 5, so the output is empty.
        assertTrue(anvil(enchanted(sword(), Enchantments.f_44977_, 5), flame).getOutput().m_41619_());
        // Levels already above their max, like 7 here, are left alone while the others still rise
        // (2 to 3). An item with only such levels is refused.
        menu = anvil(enchanted(sword(), Enchantments.f_44977_, 7, Enchantments.f_44986_, 2), flame);
        assertEquals(Map.of(Enchantments.f_44977_, 7, Enchantments.f_44986_, 3), enchants(menu.getOutput()));
        assertTrue(anvil(enchanted(sword(), Enchantments.f_44977_, 7), flame).getOutput().m_41619_());
        // A book's stored enchantments are raised too.
        menu = anvil(enchanted(Items.f_42690_, Enchantments.f_44977_, 3), flame);
        assertEquals(Map.of(Enchantments.f_44977_, 4), enchants(menu.getOutput()));
    }

    @Test
    void nightmareFlameTakesAndGivesEnchantmentsAndGivesBack() {
        ServerPlayer player = player();
        // The flame goes on the left and the enchanted sword on the right; a level-4 enchantment
        // costs 3.
        AnvilMenu fill = anvil(player, new ItemStack(Moditems.NIGHTMARE_FLAME.get()), enchanted(sword(), Enchantments.f_44977_, 4));
        assertEquals(3, fill.getCost());
        ItemStack filled = fill.takeOutput();
        assertEquals(Map.of(Enchantments.f_44977_, 4), enchants(filled));
        // The sword comes back to the player's main inventory with all enchantments removed.
        ItemStack stripped = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(sword())).findFirst().orElseThrow();
        assertTrue(enchants(stripped).isEmpty());

        // The filled flame now gives: f_44977_ at 2 is raised to the stored 4 and f_44986_ 3 is
        // kept, for a cost of 5.
        AnvilMenu give = anvil(player, filled, enchanted(sword(), Enchantments.f_44977_, 2, Enchantments.f_44986_, 3));
        assertEquals(5, give.getCost());
        assertEquals(Map.of(Enchantments.f_44977_, 4, Enchantments.f_44986_, 3), enchants(give.takeOutput()));
        // A new flame is returned to the inventory and must carry no Enchantments tag, so the
        // stored enchantment is spent.
        ItemStack fresh = player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Moditems.NIGHTMARE_FLAME.get())).findFirst().orElseThrow();
        assertFalse(fresh.m_41782_() && fresh.m_41783_().m_128441_("Enchantments"));
    }

    @Test
    void ancientRingRepairsEachListedItemForOneLevel() {
        ItemStack ring = new ItemStack(Moditems.ANCIENT_RING.get());
        // The seven items the ring repairs, each tested at one below max damage.
        for (Item item : List.of(Moditems.NIGHTMARE_RUNE.get(), Moditems.ABYSSAL_RUNE.get(), Moditems.EERIEE_RUNE.get(),
                Moditems.DREAD_CHALICE.get(), Moditems.HIDE_RUNE.get(), Moditems.NIGHTMARE_POTION.get(), Moditems.DREAM_DIAL.get())) {
            ItemStack damaged = new ItemStack(item);
            // Damage is set to m_41776_() minus 1. The output must reach 0 at a cost of 1.
            damaged.m_41721_(damaged.m_41776_() - 1);
            AnvilMenu menu = anvil(damaged, ring);
            assertEquals(0, menu.getOutput().m_41773_(), item.toString());
            // The preview leaves the left stack still passing m_41768_, and the output is not
            // empty.
            assertTrue(damaged.m_41768_() && !menu.getOutput().m_41619_(), item.toString());
            assertEquals(1, menu.getCost());
        }
        // An undamaged rune gives nothing.
        assertTrue(anvil(new ItemStack(Moditems.NIGHTMARE_RUNE.get()), ring).getOutput().m_41619_());
    }

    @Test
    void nightmareAshRepairsAQuarterOfTheRuneEach() {
        // Each ash repairs max/4 with integer division. For a max of 100 the rune starts at 99
        // damage; four ash bring it to 0, and two bring it to 99 - 50 = 49.
        ItemStack rune = new ItemStack(Moditems.NIGHTMARE_RUNE.get());
        int max = rune.m_41776_();
        rune.m_41721_(max - 1);
        ServerPlayer player = player();
        AnvilMenu menu = anvil(player, rune, new ItemStack(Moditems.NIGHTMARE_ASH.get(), 6));
        assertEquals(0, menu.getOutput().m_41773_());
        // Only the 4 ash needed are charged out of 6.
        assertEquals(4, menu.getMaterialCost());
        menu.takeOutput();
        // Taking the output leaves the 2 unused ash in the right slot.
        assertEquals(2, menu.getRight().m_41613_());
        rune = new ItemStack(Moditems.NIGHTMARE_RUNE.get());
        rune.m_41721_(max - 1);
        menu = anvil(player, rune, new ItemStack(Moditems.NIGHTMARE_ASH.get(), 2));
        assertEquals(max - 1 - 2 * (max / 4), menu.getOutput().m_41773_());
        // Two ash cost 2, one level each.
        assertEquals(2, menu.getCost());
        rune = new ItemStack(Moditems.NIGHTMARE_RUNE.get());
        rune.m_41721_(max - 1);
        // Slots swapped: ash on the left, rune on the right.
        anvil(player, new ItemStack(Moditems.NIGHTMARE_ASH.get(), 6), rune).takeOutput();
        assertEquals(2, count(player, Moditems.NIGHTMARE_ASH.get()), "the ash not used comes back from the left slot");
    }

    @Test
    void booksApplyTheirEnchantmentAndComeBack() {
        ServerPlayer player = player();
        // inscribed comes from AncestralBookItemTest and writes the assigned_enchant,
        // enchant_level and locked tags.
        ItemStack ancestral = AncestralBookItemTest.inscribed("minecraft:sharpness", 3, false);
        AnvilMenu menu = anvil(player, enchanted(sword(), Enchantments.f_44977_, 1), ancestral);
        assertEquals(1, menu.getCost());
        assertEquals(Map.of(Enchantments.f_44977_, 3), enchants(menu.takeOutput()));
        // The ancestral book comes back to the player after use.
        assertEquals(1, count(player, Moditems.ANCESTRAL_BOOK.get()));

        ItemStack nightmare = new ItemStack(Moditems.NIGHTMARE_BOOK.get());
        // The nightmare book reads StoredEnchantment and StoredLevel, not the keys the ancestral
        // and spirit books use.
        nightmare.m_41784_().m_128359_("StoredEnchantment", "minecraft:mending");
        nightmare.m_41784_().m_128405_("StoredLevel", 1);
        assertEquals(Map.of(Enchantments.f_44962_, 1), enchants(anvil(new ItemStack(sword()), nightmare).getOutput()));

        ItemStack spirit = new ItemStack(Moditems.SPIRIT_BOOK.get());
        CompoundTag tag = spirit.m_41784_();
        tag.m_128359_("assigned_enchant", "minecraft:efficiency");
        tag.m_128405_("enchant_level", 3);
        ItemStack pickaxe = new ItemStack(Moditems.CUPID_PICKAXE.get());
        // Without spirit_bound the spirit book is refused. The test then writes that flag into tag
        // and relies on it reaching spirit for the second anvil.
        assertTrue(anvil(pickaxe, spirit).getOutput().m_41619_());
        tag.m_128379_("spirit_bound", true);
        assertEquals(Map.of(Enchantments.f_44984_, 3), enchants(anvil(pickaxe, spirit).getOutput()));
    }

    @Test
    void booksRefuseLockedLowerOrUnfitEnchantments() {
        // A locked book at level 0 gives nothing.
        assertTrue(anvil(new ItemStack(sword()), AncestralBookItemTest.inscribed("minecraft:mending", 0, true)).getOutput().m_41619_());
        ItemStack book = AncestralBookItemTest.inscribed("minecraft:sharpness", 3, false);
        // A book that is not higher than the sword's level is refused.
        assertTrue(anvil(enchanted(sword(), Enchantments.f_44977_, 3), book).getOutput().m_41619_());
        // The sharpness book is refused on the pickaxe.
        assertTrue(anvil(new ItemStack(Moditems.CUPID_PICKAXE.get()), book).getOutput().m_41619_());
        for (Item item : List.of(Moditems.ANCESTRAL_BOOK.get(), Moditems.SPIRIT_BOOK.get())) {
            ItemStack blank = new ItemStack(item);
            assertTrue(anvil(new ItemStack(sword()), blank).getOutput().m_41619_());
            assertEquals(null, blank.m_41783_(), "a blank book gets no tag from the anvil");
        }
    }

    @Test
    void sculkChaliceAppliesItsEnchantmentAndDropsItsCopyWhenTheInventoryIsFull() {
        ServerPlayer player = player();
        // Fills all 36 main inventory slots with full stacks, so the chalice's copy has nowhere to
        // go.
        for (int i = 0; i < 36; i++) {
            player.m_150109_().f_35974_.set(i, new ItemStack(Items.f_42398_, 64));
        }
        // enchanted with no pairs gives the plain chalice; its stored enchantment is added next.
        ItemStack chalice = enchanted(Moditems.SCULK_CHALICE.get());
        EnchantedBookItem.m_41153_(chalice, new EnchantmentInstance(Enchantments.f_44977_, 5));
        AnvilMenu menu = anvil(player, enchanted(sword(), Enchantments.f_44977_, 2), chalice);
        assertEquals(1, menu.getCost());
        assertEquals(Map.of(Enchantments.f_44977_, 5), enchants(menu.takeOutput()));
        // Searches 3 blocks around the player for dropped chalices. Exactly one must be there,
        // holding the stored level 5.
        List<ItemEntity> dropped = player.m_9236_().m_6443_(ItemEntity.class, new AABB(player.m_20183_()).m_82400_(3.0D),
                e -> e.m_32055_().m_150930_(Moditems.SCULK_CHALICE.get()));
        assertEquals(1, dropped.size());
        assertEquals(5, SculkChaliceItem.getStoredEnchantmentLevel(dropped.get(0).m_32055_()));
    }
}
