/*
 * Walks the Spirit Book through its tag states on a simulated server: plain uses spend 4 quartz
 * each to assign a not-yet-seen enchantment at level 1 until every eligible one has come up, then
 * the book is marked spirit_spent; a sneaking use marks it spirit_bound; and a plain use of a
 * bound book raises enchant_level for quartz. The use helper waits out the item cooldown before
 * each use and ticks twenty times after it, so later-tick effects are in place before the checks.
 * Refusals must leave both tag and quartz as they were.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.garravio.ancestralenchants.EnchantmentUtil;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Spirit Book cycles through unused enchantments for quartz, binds on a sneaking use, then hones. */
class SpiritBookItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static void use(MinecraftServer server, ServerPlayer player, ItemStack book, boolean sneak) {
        // Slot 8 is selected before the book is placed, so the stack used is the one passed in.
        player.m_150109_().selected = 8;
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        player.setShiftKeyDown(sneak);
        // Waits up to 40 ticks for the item's cooldown to clear, so back-to-back uses are not
        // turned away by it.
        for (int i = 0; i < 40 && player.m_36335_().m_41519_(book.m_41720_()); i++) {
            server.tickServer();
        }
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
    }

    private static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.messages;
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void cyclesUntilSpentThenBindsAndHones() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        int eligible = EnchantmentUtil.getEligibleEnchantments().size();
        // 4 quartz per cycle for each eligible enchantment plus 3 spare; e.g. with 30 eligible
        // that is 123, and exactly 3 remain once the cycles are done.
        player.m_150109_().m_36054_(new ItemStack(quartz, 4 * eligible + 3));
        ItemStack book = new ItemStack(Moditems.SPIRIT_BOOK.get());
        Set<String> seen = new HashSet<>();
        // Each cycle must assign an enchantment not seen before, at level 1, so the cycles cover
        // every eligible one exactly once.
        for (int i = 0; i < eligible; i++) {
            use(server, player, book, false);
            assertTrue(seen.add(book.m_41783_().m_128461_("assigned_enchant")));
            assertEquals(1, book.m_41783_().m_128451_("enchant_level"));
        }
        // Once all are used the book is spent, and a further plain use takes no quartz.
        assertTrue(book.m_41783_().m_128471_("spirit_spent"));
        assertEquals(3, player.m_150109_().m_18947_(quartz));
        use(server, player, book, false);
        assertEquals(3, player.m_150109_().m_18947_(quartz));
        assertTrue(lastMessage(player).startsWith("The spirits within are spent"));

        // A sneaking use binds the spent book.
        use(server, player, book, true);
        assertTrue(book.m_41783_().m_128471_("spirit_bound"));
        assertTrue(lastMessage(player).startsWith("The spirits are bound!"));

        // A fresh book bound to sharpness at level 1: honing it to 2 takes the last 3 quartz, so
        // that step costs 3.
        ItemStack bound = new ItemStack(Moditems.SPIRIT_BOOK.get());
        CompoundTag tag = bound.m_41784_();
        tag.m_128359_("assigned_enchant", "minecraft:sharpness");
        tag.m_128405_("enchant_level", 1);
        tag.m_128379_("spirit_bound", true);
        use(server, player, bound, false);
        assertEquals(2, tag.m_128451_("enchant_level"));
        assertEquals(0, player.m_150109_().m_18947_(quartz));
        // Twenty more ticks, after which the spirit_cycle_particle key must be gone from the
        // server's tag.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertFalse(tag.m_128441_("spirit_cycle_particle"), "the server's copy drops the burst");
    }

    @Test
    void refusalsLeaveTheBookAndQuartz() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Item quartz = Moditems.ANCESTRAL_QUARTZ.get();
        player.m_150109_().m_36054_(new ItemStack(quartz, 3));
        ItemStack book = new ItemStack(Moditems.SPIRIT_BOOK.get());
        // With only 3 quartz the first cycle is refused for lack of 4, and the sneaking use finds
        // nothing to bind; no enchantment is assigned.
        use(server, player, book, false);
        assertEquals("The spirits demand 4 Ancestral Quartz.", lastMessage(player));
        use(server, player, book, true);
        assertTrue(lastMessage(player).startsWith("No enchantment to bind yet"));
        assertFalse(book.m_41783_().m_128441_("assigned_enchant"));

        CompoundTag tag = book.m_41783_();
        tag.m_128359_("assigned_enchant", "minecraft:efficiency");
        tag.m_128405_("enchant_level", 3);
        tag.m_128379_("spirit_bound", true);
        use(server, player, book, true);
        assertEquals("The spirits are already bound to this book.", lastMessage(player));
        use(server, player, book, false);
        // The hone cost grows with the level: 3 at level 1 above, 5 at level 3 here.
        assertEquals("The spirits demand 5 Ancestral Quartz to hone this enchantment.", lastMessage(player));
        // At level 5 the book refuses to hone further, keeps 5 and takes no quartz.
        tag.m_128405_("enchant_level", 5);
        use(server, player, book, false);
        assertEquals("This enchantment has been honed to perfection!", lastMessage(player));
        assertEquals(5, tag.m_128451_("enchant_level"));
        assertEquals(3, player.m_150109_().m_18947_(quartz));
    }
}
