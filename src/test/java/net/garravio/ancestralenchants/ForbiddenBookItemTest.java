/*
 * Checks the book's two uses. A sneaking use switches what the book offers and reports it in chat,
 * without consuming the book. A plain use consumes the book and gives an enchanted relic of the
 * offered kind, or drops it near the player when the inventory is full. The use helper waits out
 * any cooldown on the book before acting, then lets 20 ticks pass, so consecutive calls don't
 * collide. Both tests pass seed 11 to the server, which lets them expect one exact enchantment
 * list.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Forbidden Relic Book switches between armor and weapons on a sneaking use and grants a relic on a plain one. */
class ForbiddenBookItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Sneak state is set before the cooldown wait and the use, because it decides which of the two
     * actions happens.
     */
    private static void use(MinecraftServer server, ServerPlayer player, boolean sneak) {
        player.setShiftKeyDown(sneak);
        // Ticks while the book's cooldown is still active so an earlier use can't block this one;
        // the limit of 100 keeps a cooldown that never ends from hanging the test.
        for (int i = 0; i < 100 && player.m_36335_().m_41519_(Moditems.FORBIDDEN_KEY.get()); i++) {
            server.tickServer();
        }
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
    }

    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void switchesToArmorThenGrantsAnEnchantedArmorPiece() {
        MinecraftServer server = new MinecraftServer(11L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().selected = 8;
        ItemStack book = new ItemStack(Moditems.FORBIDDEN_KEY.get());
        player.m_21008_(InteractionHand.MAIN_HAND, book);

        use(server, player, true);
        assertEquals("The book now offers: Armor", lastMessage(player));
        // The switch leaves the single book in place.
        assertEquals(1, book.m_41613_());

        use(server, player, false);
        // The plain use consumes that same stack, leaving it empty.
        assertTrue(book.m_41619_());
        // The relic is found by item type anywhere in the main inventory, since the slot it lands
        // in is not fixed.
        ItemStack relic = player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() instanceof ArmorItem).findFirst().orElseThrow();
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(relic);
        // Order matters: the enchantments are compared as a list in the map's key order.
        assertEquals(List.of(Enchantments.f_44965_, Enchantments.f_44986_, Enchantments.f_44972_), List.copyOf(enchants.keySet()));
        assertEquals("The forbidden book offered: " + relic.m_41786_().getString(), lastMessage(player));
    }

    @Test
    void aWeaponRelicIsDroppedWhenTheInventoryIsFull() {
        MinecraftServer server = new MinecraftServer(11L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // All 36 main slots get full stacks of 64, so the relic has no room.
        for (int i = 0; i < 36; i++) {
            player.m_150109_().f_35974_.set(i, new ItemStack(Items.f_42398_, 64));
        }
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.FORBIDDEN_KEY.get()));
        use(server, player, false);
        // Looks for sword, axe or trident entities within 3 blocks of the player. Exactly one
        // means the relic was dropped, neither lost nor duplicated.
        List<ItemEntity> dropped = server.m_129783_().m_6443_(ItemEntity.class, new AABB(player.m_20183_()).m_82400_(3.0D),
                e -> e.m_32055_().m_41720_() instanceof SwordItem || e.m_32055_().m_41720_() instanceof AxeItem
                        || e.m_32055_().m_41720_() instanceof TridentItem);
        assertEquals(1, dropped.size());
        assertNotNull(EnchantmentHelper.m_44831_(dropped.get(0).m_32055_()).get(Enchantments.f_44986_));
    }
}
