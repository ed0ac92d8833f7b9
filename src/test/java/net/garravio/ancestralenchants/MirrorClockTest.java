/*
 * Drives one player through four uses of the Mirror Clock held in hotbar slot 0, checking which
 * inventory slots change each time. On a plain use, slots 9 to 35 are swapped, while hotbar slot 1
 * and the armor stay put. A use right after another is expected to do nothing. After 100 ticks the
 * next use brings the stored items back, and a sneaking use then swaps the armor instead.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Mirror Clock trades the 27 slots behind the hotbar (or, sneaking, the armor) with the set it stores. */
class MirrorClockTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void useSwapsTheMainSlotsAndSneakUseTheArmorWithACooldownBetween() {
        MinecraftServer server = new MinecraftServer(31L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Inventory inventory = player.m_150109_();
        inventory.m_6836_(0, new ItemStack(Moditems.MIRROR_CLOCK.get()));
        inventory.m_6836_(1, new ItemStack(Moditems.ANCESTRAL_STAR.get(), 5));
        inventory.m_6836_(9, new ItemStack(Moditems.NIGHTMARE_ASH.get(), 10));
        ItemStack sword = new ItemStack(Moditems.CUPID_SWORD.get());
        // Sets the value that m_41773_ reads back as 7 after the round trip, so the test checks
        // the stack's state and not just its item.
        sword.m_41721_(7);
        inventory.m_6836_(35, sword);
        inventory.f_35975_.set(3, new ItemStack(Moditems.CUPID_HELMET.get()));

        player.useItem(InteractionHand.MAIN_HAND);
        // subList(9, 36) covers indexes 9 through 35, the 27 slots the first use must empty.
        assertTrue(inventory.f_35974_.subList(9, 36).stream().allMatch(ItemStack::m_41619_));
        assertEquals(5, inventory.m_8020_(1).m_41613_());
        assertEquals(Moditems.CUPID_HELMET.get(), inventory.f_35975_.get(3).m_41720_());

        // A shard goes into an emptied slot before an immediate second use. Had that use swapped,
        // the shard would leave the inventory, so a count of 1 shows the cooldown blocked it.
        inventory.m_6836_(20, new ItemStack(Moditems.ANCESTRAL_SHARD.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, inventory.m_18947_(Moditems.ANCESTRAL_SHARD.get()));
        for (int i = 0; i < 100; i++) {
            server.tickServer();
        }
        player.useItem(InteractionHand.MAIN_HAND);
        // After the wait, the stored set comes back: the ash in slot 9 and the sword, with its
        // value of 7, in slot 35.
        assertEquals(10, inventory.m_8020_(9).m_41613_());
        assertEquals(7, inventory.m_8020_(35).m_41773_());
        assertEquals(Moditems.CUPID_SWORD.get(), inventory.m_8020_(35).m_41720_());

        for (int i = 0; i < 100; i++) {
            server.tickServer();
        }
        // Sneaking selects the armor swap, so the helmet leaves while slot 9 keeps its ash.
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(inventory.f_35975_.get(3).m_41619_());
        assertEquals(10, inventory.m_8020_(9).m_41613_());
    }
}
