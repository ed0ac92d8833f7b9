/*
 * Checks that carried runes turn kills into bound potions: every 4 kills add one, capped at two
 * per rune. Drinking a potion lowers the count and leaves no empty bottle. The potions stay bound
 * to the player. Dropping one fails. A removed copy is rebuilt on the next tick and on a dimension
 * change. One placed in the extraction table is wiped when the menu closes. Both survive death and
 * remain once the rune is back in the inventory.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.garravio.abblocks.ModBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Great Health Runes turn every 4 kills into a bound Great Healing potion, up to 2 per rune. */
class GreatHealthRuneTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * One rune goes into the inventory and a server tick runs before any kill is counted.
     */
    private void playerWithRune() {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_36054_(new ItemStack(Moditems.HEALTH_RUNE.get()));
        server.tickServer();
    }

    private void kill(int mobs) {
        for (int i = 0; i < mobs; i++) {
            Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
            player.m_9236_().m_7967_(zombie);
            // Deals 1000 damage from a source built from the player, so each zombie dies credited
            // to the player.
            zombie.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
        }
    }

    /**
     * Counts potions across the whole inventory, so a potion counts the same in any slot.
     */
    private int potions() {
        return player.m_150109_().m_18947_(Items.f_42589_);
    }

    /**
     * Returns the first main-inventory slot holding a potion, or -1 when there is none.
     */
    private int potionSlot() {
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            if (player.m_150109_().f_35974_.get(slot).m_150930_(Items.f_42589_)) {
                return slot;
            }
        }
        return -1;
    }

    @Test
    void killsMakePotionsUpToTwoPerRuneAndDrinkingOneLowersTheCount() {
        playerWithRune();
        // Three kills are short of 4, so no potion yet.
        kill(3);
        assertEquals(0, potions());
        kill(1);
        assertEquals(1, potions());
        // With 12 kills the count would reach 3, but one rune caps it at 2.
        kill(8);
        assertEquals(2, potions());

        // The 10 damage is taken before drinking, so the 18 health checked afterwards shows the
        // potion healed.
        player.m_6469_(player.m_269291_().generic(), 10.0F);
        player.m_150109_().selected = potionSlot();
        player.useItem(InteractionHand.MAIN_HAND);
        // 32 ticks cover the drinking time before the results are read.
        for (int i = 0; i < 32; i++) {
            server.tickServer();
        }
        assertEquals(1, potions());
        assertEquals(18.0F, player.m_21223_());
        // Drinking leaves no empty bottle behind.
        assertEquals(0, player.m_150109_().m_18947_(Items.f_42590_));

        player.m_150109_().selected = potionSlot();
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 32; i++) {
            server.tickServer();
        }
        assertEquals(0, potions());
        assertEquals(0, player.m_150109_().m_18947_(Items.f_42590_), "nor from the last one");
    }

    @Test
    void potionsStayBoundToThePlayer() {
        playerWithRune();
        kill(8);
        player.m_150109_().selected = potionSlot();
        // Dropping the selected potion returns null, and both potions stay.
        assertNull(player.drop(true));
        assertEquals(2, potions());

        // Emptying the slot directly is undone on the next tick.
        player.m_150109_().f_35974_.set(potionSlot(), ItemStack.f_41583_);
        server.tickServer();
        assertEquals(2, potions(), "rebuilt on tick");
        player.m_150109_().f_35974_.set(potionSlot(), ItemStack.f_41583_);
        // This time no server tick runs; the dimension change alone restores the count.
        player.m_8999_(server.m_129880_(Level.f_46429_), 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        assertEquals(2, potions(), "rebuilt on dimension change");

        BlockPos table = new BlockPos(2, 64, 0);
        player.m_9236_().setBlock(table, ModBlocks.ANCESTRAL_EXTRACTION_TABLE.get().m_49966_());
        player.useItemOn(InteractionHand.MAIN_HAND, table);
        AbstractContainerMenu menu = player.f_36096_;
        int slot = potionSlot();
        // Clicks the menu slot that maps to the potion's inventory slot to pick the potion up,
        // then clicks menu slot 0 to place it in the table.
        for (int i = 0; i < menu.f_38839_.size(); i++) {
            if (menu.f_38839_.get(i).f_40218_ == player.m_150109_() && menu.f_38839_.get(i).getContainerSlot() == slot) {
                menu.clicked(i, ClickAction.PRIMARY, player);
            }
        }
        menu.clicked(0, ClickAction.PRIMARY, player);
        assertTrue(menu.f_38839_.get(0).m_7993_().m_150930_(Items.f_42589_));
        player.closeContainer();
        // Closing the menu empties slot 0, while the player still holds 2.
        assertTrue(menu.f_38839_.get(0).m_7993_().m_41619_(), "wiped from the container on close");
        assertEquals(2, potions());

        player.m_6469_(player.m_269291_().generic(), 1000.0F);
        // The 1000 damage kills the player before respawn.
        ServerPlayer respawned = server.m_6846_().respawn(player, false);
        assertEquals(2, respawned.m_150109_().m_18947_(Items.f_42589_), "kept over death");
        server.tickServer();
        // Putting the rune back and ticking keeps the count at 2.
        respawned.m_150109_().m_36054_(new ItemStack(Moditems.HEALTH_RUNE.get()));
        server.tickServer();
        assertEquals(2, respawned.m_150109_().m_18947_(Items.f_42589_), "back once the dropped rune is picked up");
    }
}
