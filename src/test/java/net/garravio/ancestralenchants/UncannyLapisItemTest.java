/*
 * Checks the anvil conversion by Uncanny Lapis. enchantedBook builds books holding each given
 * enchantment at its m_6586_ level, and anvil opens a menu with fixed left and right stacks for a
 * new player on its own server. A one-enchantment book with lapis gives an Ancestral Book holding
 * that enchantment at level 1 for a cost of 1. Lapis placed in the left slot is not used up as a
 * whole stack, and two enchantments, no enchantment or an enchanted sword give no output.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** In the anvil, Uncanny Lapis turns a one-enchantment book into an Ancestral Book at level 1. */
class UncannyLapisItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Each enchantment is added at its m_6586_ level; with no arguments the book holds no
     * enchantment, which the third test relies on.
     */
    static ItemStack enchantedBook(Enchantment... enchantments) {
        ItemStack book = new ItemStack(Items.f_42690_);
        for (Enchantment e : enchantments) {
            EnchantedBookItem.m_41153_(book, new EnchantmentInstance(e, e.m_6586_()));
        }
        return book;
    }

    private static AnvilMenu anvil(ItemStack left, ItemStack right) {
        // Every call builds its own server and player, so no menu shares state with another.
        ServerPlayer player = new MinecraftServer(10L).m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_6749_(10);
        AnvilMenu menu = new AnvilMenu(player);
        menu.setLeft(left);
        menu.setRight(right);
        return menu;
    }

    @Test
    void convertsABookIntoAnAncestralBookTheBookCanRead() {
        AnvilMenu menu = anvil(enchantedBook(Enchantments.f_44977_), new ItemStack(Moditems.UNCANNY_LAPIS.get(), 3));
        // The cost is 1 even though the book's enchantment is at its m_6586_ level, not 1.
        assertEquals(1, menu.getCost());
        ItemStack book = menu.takeOutput();
        assertEquals(Moditems.ANCESTRAL_BOOK.get(), book.m_41720_());
        assertEquals(Enchantments.f_44977_, AncestralBookItem.getAssignedEnchantment(book));
        assertEquals(1, AncestralBookItem.getEnchantmentLevel(book));
        // Three lapis on the right drop to two, so one is taken per conversion, while the book on
        // the left is used up.
        assertEquals(2, menu.getRight().m_41613_());
        assertTrue(menu.getLeft().m_41619_());
    }

    @Test
    void aStackOfLapisInTheLeftSlotIsNotUsedUpWhole() {
        // The anvil empties its left slot whole, so a stack there would all go for one book.
        AnvilMenu menu = anvil(new ItemStack(Moditems.UNCANNY_LAPIS.get(), 3), enchantedBook(Enchantments.f_44977_));
        menu.takeOutput();
        // With three lapis on the left, the whole stack stays and the right slot still holds a
        // book item.
        assertEquals(3, menu.getLeft().m_41613_());
        assertEquals(Items.f_42690_, menu.getRight().m_41720_());

        menu = anvil(new ItemStack(Moditems.UNCANNY_LAPIS.get()), enchantedBook(Enchantments.f_44977_));
        assertEquals(Moditems.ANCESTRAL_BOOK.get(), menu.takeOutput().m_41720_());
        // With a single lapis on the left, both inputs are consumed.
        assertTrue(menu.getLeft().m_41619_() && menu.getRight().m_41619_());
    }

    @Test
    void givesNoOutputForTwoEnchantmentsOrAnEnchantedItem() {
        ItemStack lapis = new ItemStack(Moditems.UNCANNY_LAPIS.get());
        // A book with two enchantments has no single one to carry over, so there is no output.
        assertTrue(anvil(enchantedBook(Enchantments.f_44977_, Enchantments.f_44986_), lapis).getOutput().m_41619_());
        // A book with no enchantment gives no output either.
        assertTrue(anvil(lapis, new ItemStack(Items.f_42690_)).getOutput().m_41619_());
        ItemStack sword = new ItemStack(Moditems.CUPID_SWORD.get());
        // The sword holds one enchantment, but as an enchanted item rather than a book it still
        // gives no output.
        sword.m_41663_(Enchantments.f_44977_, 2);
        assertTrue(anvil(sword, lapis).getOutput().m_41619_());
    }
}
