/*
 * Checks using the Ancestral Book in the main hand. A blank book is inscribed with a chosen
 * enchantment, and an inscribed one is raised one level by spending quartz, stars or a crystal
 * from the inventory. Each use goes through use, which waits out any cooldown and then holds use
 * for 20 ticks. inscribed builds books with set tags and is also called by the anvil and soul fire
 * tests. The second case checks that a maxed book, an unlocked book offered a crystal, and too
 * little quartz each change nothing.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Ancestral Book is inscribed on its first full use and honed on later ones. */
class AncestralBookItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** Holds the book in the main hand (the last hotbar slot), waits out its cooldown, then holds use until it finishes. */
    static void use(MinecraftServer server, ServerPlayer player, ItemStack book) {
        // Slot 8 is selected before the book is placed, so the book lands in that hotbar slot.
        player.m_150109_().selected = 8;
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        // Waits while the item is on cooldown, but for at most 40 ticks, so a longer cooldown
        // makes the use below happen early instead of hanging.
        for (int i = 0; i < 40 && player.m_36335_().m_41519_(book.m_41720_()); i++) {
            server.tickServer();
        }
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
    }

    /**
     * Package-visible so the anvil and soul fire tests build their books the same way.
     */
    static ItemStack inscribed(String enchantment, int level, boolean locked) {
        ItemStack book = new ItemStack(Moditems.ANCESTRAL_BOOK.get());
        CompoundTag tag = book.m_41784_();
        tag.m_128359_("assigned_enchant", enchantment);
        tag.m_128405_("enchant_level", level);
        tag.m_128379_("locked", locked);
        return book;
    }

    private static int level(ItemStack book) {
        // Fails with an exception if the book has no tag, so it is only called on inscribed or
        // used books.
        return book.m_41783_().m_128451_("enchant_level");
    }

    @Test
    void inscribesThenHonesByUpgradeType() {
        MinecraftServer server = new MinecraftServer(4L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack blank = new ItemStack(Moditems.ANCESTRAL_BOOK.get());
        use(server, player, blank);
        Enchantment ench = AncestralBookItem.getAssignedEnchantment(blank);
        assertNotNull(ench);
        assertFalse(ench.m_6589_());
        // An enchantment whose m_6586_() is 1 is inscribed at level 0 and locked; any other starts
        // unlocked at level 1.
        assertEquals(ench.m_6586_() == 1 ? 0 : 1, level(blank));
        assertEquals(ench.m_6586_() == 1, blank.m_41783_().m_128471_("locked"));
        // f_36079_ reads 250 after the inscription.
        assertEquals(250, player.f_36079_);

        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        ItemStack sharpness = inscribed("minecraft:sharpness", 2, false);
        player.m_150109_().m_36054_(new ItemStack(quartz, 5));
        use(server, player, sharpness);
        // Raising 2 to 3 spends 4 of the 5 quartz.
        assertEquals(3, level(sharpness));
        assertEquals(1, player.m_150109_().m_18947_(quartz));

        ItemStack thorns = inscribed("minecraft:thorns", 2, false);
        player.m_150109_().m_36054_(new ItemStack(Moditems.ANCESTRAL_STAR.get(), 3));
        use(server, player, thorns);
        assertEquals(3, level(thorns));
        assertEquals(0, player.m_150109_().m_18947_(Moditems.ANCESTRAL_STAR.get()));
        // f_36079_ rose from 250 to 750 across the quartz and star uses.
        assertEquals(750, player.f_36079_);

        ItemStack mending = inscribed("minecraft:mending", 0, true);
        player.m_150109_().m_36054_(new ItemStack(Moditems.ANCESTRAL_CRYSTAL.get(), 1));
        use(server, player, mending);
        // The crystal unlocks the book and lifts it from 0 to 1, with no change to f_36079_.
        assertEquals(1, level(mending));
        assertFalse(mending.m_41783_().m_128471_("locked"));
        assertEquals(0, player.m_150109_().m_18947_(Moditems.ANCESTRAL_CRYSTAL.get()));
        assertEquals(750, player.f_36079_);
        // 20 more ticks before the tag is checked.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertFalse(mending.m_41783_().m_128441_("ancestral_hone_particle"), "the server's copy drops the burst");
    }

    @Test
    void refusesAMaxedBookAndAShortPayment() {
        MinecraftServer server = new MinecraftServer(4L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        player.m_150109_().m_36054_(new ItemStack(quartz, 4));
        player.m_150109_().m_36054_(new ItemStack(Moditems.ANCESTRAL_CRYSTAL.get(), 1));

        ItemStack maxed = inscribed("minecraft:sharpness", 5, false);
        use(server, player, maxed);
        ItemStack unlocked = inscribed("minecraft:mending", 1, false);
        // An unlocked book is not upgraded by the crystal, and the crystal is kept.
        use(server, player, unlocked);
        ItemStack short4 = inscribed("minecraft:sharpness", 3, false);
        // In the other test 4 quartz paid for 2 to 3, but here 3 to 4 is refused with the same 4
        // on hand, so that step costs more than 4.
        use(server, player, short4);

        assertEquals(5, level(maxed));
        assertEquals(1, level(unlocked));
        assertEquals(3, level(short4));
        assertEquals(4, player.m_150109_().m_18947_(quartz));
        assertEquals(1, player.m_150109_().m_18947_(Moditems.ANCESTRAL_CRYSTAL.get()));
        // f_36079_ stays 0 on a fresh player because all three uses were refused.
        assertEquals(0, player.f_36079_);
    }
}
