/*
 * Tests the Dreadmire Ring, which works from anywhere in the inventory. Kills counted on its tag
 * prime it at 100 with a treasure chance and a chest loot table, after which further kills
 * eventually drop three non-sword picks at the player's feet. Separately, a swing with a held
 * weapon that hits nothing while a monster is near damages the ring by one and stores a future end
 * time in the player's persistent data. Hits, swings with no monster near, and bare-hand swings
 * change neither.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Dreadmire Ring: 100 kills prime it with a chest loot table; a missed swing near a monster chips it. */
class DreadmireRingItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** A player carrying a fresh Dreadmire Ring in the inventory; returns the ring. */
    private static ItemStack carry(ServerPlayer player) {
        // The ring is added to the inventory and then looked up among the inventory stacks,
        // because the test needs the stack the inventory actually holds in order to read its tag
        // and damage.
        player.m_150109_().m_36054_(new ItemStack(Moditems.DREADMIRE_RING.get()));
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41720_() instanceof DreadmireRingItem) {
                return stack;
            }
        }
        throw new AssertionError("no ring");
    }

    private static void kill(ServerPlayer player, int count) {
        for (int i = 0; i < count; i++) {
            RunicEnchantHandlerTest.slay(player, RunicEnchantHandlerTest.plainZombie(player));
        }
    }

    /**
     * Item entities within half a block of the player's box count as dropped at the feet.
     */
    private static List<ItemEntity> atFeet(ServerPlayer player) {
        return player.m_9236_().m_6443_(ItemEntity.class, player.m_20191_().m_82400_(0.5), e -> true);
    }

    @Test
    void hundredKillsPrimeTheRingWhichThenDropsThreeTreasurePicks() {
        MinecraftServer server = new MinecraftServer(41L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack ring = carry(player);
        kill(player, 99);
        CompoundTag tag = ring.m_41783_();
        // After 99 kills the counter reads 99 and the ring is not yet primed; the 100th kill sets
        // both complete and primed.
        assertEquals(99, tag.m_128451_(DreadmireRingItem.TAG_KILLS));
        assertFalse(DreadmireRingItem.isPrimed(ring));
        kill(player, 1);
        assertTrue(DreadmireRingItem.isComplete(ring) && DreadmireRingItem.isPrimed(ring));
        float chance = tag.m_128457_(DreadmireRingItem.TAG_TREASURE_CHANCE);
        assertTrue(chance >= 0.01f && chance < 0.04f, "chance " + chance);
        ResourceLocation table = new ResourceLocation(tag.m_128461_(DreadmireRingItem.TAG_TREASURE_TABLE));
        // The stored table id must name a real resource: namespace:chests/x is checked as
        // loot_tables/chests/x.json among the server's loot_tables resources.
        assertTrue(server.m_177941_().m_214159_("loot_tables", id -> true)
                .containsKey(new ResourceLocation(table.m_135827_(), "loot_tables/" + table.m_135815_() + ".json")), table.toString());
        assertTrue(table.m_135815_().startsWith("chests/"), table.toString());

        // Kills continue, up to 2000, until anything drops at the feet. Then exactly three items
        // must be there, and none of them a SwordItem.
        for (int i = 0; i < 2000 && atFeet(player).isEmpty(); i++) {
            kill(player, 1);
        }
        List<Item> picks = atFeet(player).stream().map(e -> e.m_32055_().m_41720_()).toList();
        assertEquals(3, picks.size());
        for (Item pick : picks) {
            assertFalse(pick instanceof SwordItem, picks.toString());
        }
    }

    @Test
    void aMissedSwingNearAMonsterChipsTheRingAndOpensTheWindow() {
        MinecraftServer server = new MinecraftServer(42L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel level = (ServerLevel) player.m_9236_();
        ItemStack ring = carry(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.CUPID_SWORD.get()));
        // The zombie is spawned 3 blocks away and given a tick to settle, so the next swing has a
        // monster nearby but no target.
        RunicEnchantHandlerTest.spawnZombie(player, 3);
        server.tickServer();

        player.swing(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 6; i++) {
            server.tickServer();
        }
        // Six ticks after the missed swing the ring has 1 damage, and the DreadmireEnd time in the
        // player's persistent data lies ahead of the current game time.
        assertEquals(1, ring.m_41773_());
        assertTrue(player.getPersistentData().m_128454_("DreadmireEnd") > level.m_46467_());
    }

    @Test
    void hitsSwingsFarFromMonstersAndBareHandsCostNothing() {
        MinecraftServer server = new MinecraftServer(43L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack ring = carry(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.CUPID_SWORD.get()));
        server.tickServer();
        // This first swing has no monster anywhere near.
        player.swing(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        Zombie zombie = RunicEnchantHandlerTest.spawnZombie(player, 3);
        // A swing that lands on the zombie is not a miss.
        player.attack(zombie);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // With the main hand empty, a swing near the zombie costs nothing.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.swing(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // After all three cases the ring is undamaged and the DreadmireEnd key was never written.
        assertEquals(0, ring.m_41773_());
        assertFalse(player.getPersistentData().m_128441_("DreadmireEnd"));
    }
}
