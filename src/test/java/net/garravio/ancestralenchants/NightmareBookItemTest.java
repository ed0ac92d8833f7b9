/*
 * Covers the Nightmare Book's two uses and its refusals, reading the results from the stack's tag
 * and the player's last message. The use helper puts the book in hotbar slot 8, sets sneaking and
 * waits out any cooldown for up to 40 ticks. It then uses the book and ticks 40 more, so delayed
 * work finishes before the tag is read. A plain use stores a rerolled enchantment id and level, a
 * sneaking use sets IsLocked, and an empty or sealed book answers FAIL with a message.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Nightmare Book rerolls a max-level-1 enchantment on a full use and seals on a sneaking one. */
class NightmareBookItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static InteractionResult use(MinecraftServer server, ServerPlayer player, ItemStack book, boolean sneak) {
        player.m_150109_().selected = 8;
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        player.setShiftKeyDown(sneak);
        // Ticks only while the book's item is on cooldown, capped at 40, so a second use in the
        // same test is not blocked by the first.
        for (int i = 0; i < 40 && player.m_36335_().m_41519_(book.m_41720_()); i++) {
            server.tickServer();
        }
        InteractionResult result = player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40; i++) {
            server.tickServer();
        }
        return result;
    }

    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void rerollsThenSeals() {
        MinecraftServer server = new MinecraftServer(6L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack book = new ItemStack(Moditems.NIGHTMARE_BOOK.get());
        use(server, player, book, false);
        // The same tag object is read again after sealing, so the test relies on the stack keeping
        // this tag.
        CompoundTag tag = book.m_41783_();
        Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(tag.m_128461_("StoredEnchantment")));
        // Per the book's rule, the rerolled enchantment must have m_6586_ of 1, must fail m_6589_,
        // and is stored at level 1.
        assertEquals(1, ench.m_6586_());
        assertFalse(ench.m_6589_());
        assertEquals(1, tag.m_128451_("StoredLevel"));
        assertTrue(lastMessage(player).startsWith("The nightmare shifts into..."));

        use(server, player, book, true);
        assertTrue(tag.m_128471_("IsLocked"));
        assertEquals("Nightmare Sealed!", lastMessage(player));
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // Checked after 20 more ticks; by then the server's stack must no longer hold either burst
        // key.
        assertFalse(tag.m_128441_("nightmare_burst_particle"), "the server's copy drops the burst");
        assertFalse(tag.m_128441_("nightmare_burst_type"));
    }

    @Test
    void refusesASealedBookAndSealingAnEmptyOne() {
        MinecraftServer server = new MinecraftServer(6L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack empty = new ItemStack(Moditems.NIGHTMARE_BOOK.get());
        // Sealing a book that never rerolled fails and leaves IsLocked false. The tag is read
        // without a null check, so the use is expected to give the stack a tag.
        assertEquals(InteractionResult.FAIL, use(server, player, empty, true));
        assertEquals("No enchantment to seal! Reroll first.", lastMessage(player));
        assertFalse(empty.m_41783_().m_128471_("IsLocked"));

        ItemStack sealed = new ItemStack(Moditems.NIGHTMARE_BOOK.get());
        // A book built already sealed on mending; a plain use must fail and leave the stored id
        // unchanged.
        sealed.m_41784_().m_128359_("StoredEnchantment", "minecraft:mending");
        sealed.m_41784_().m_128405_("StoredLevel", 1);
        sealed.m_41784_().m_128379_("IsLocked", true);
        assertEquals(InteractionResult.FAIL, use(server, player, sealed, false));
        assertEquals("This book is already sealed.", lastMessage(player));
        assertEquals("minecraft:mending", sealed.m_41783_().m_128461_("StoredEnchantment"));
    }
}
