/*
 * Checks the Boss Rune on a live server. A rune in the inventory rolls and stores one enchantment
 * and level, and while it is carried that enchantment is lent to gear able to take it, then
 * withdrawn once the rune is gone. A second test clicks loot chests to measure how often the first
 * click adds a rune. The shared server field lets ticks advance whichever server the test built.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Boss Rune rolls one enchantment and lends it to the carrier's gear; unopened loot chests may hold one. */
class BossRuneTest {
    /**
     * Each test sets this before calling ticks.
     */
    private MinecraftServer server;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    /**
     * Level of the enchantment on a stack, read from the helper's enchantment map, with 0 when it
     * is absent.
     */
    private static int level(ItemStack stack, Enchantment enchantment) {
        return EnchantmentHelper.m_44831_(stack).getOrDefault(enchantment, 0);
    }

    @Test
    void lendsTheRolledEnchantmentToGearThatLacksItWhileCarried() {
        server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack rune = new ItemStack(Moditems.BOSS_RUNE.get());
        player.m_150109_().f_35974_.set(5, rune);
        // One tick is enough for the rune to roll and store its enchantment.
        ticks(1);
        Enchantment rolled = BossRuneItem.getStoredEnchantment(rune);
        int rolledLevel = BossRuneItem.getStoredLevel(rune);
        // The rolled level lies between 1 and the enchantment's max level.
        assertTrue(rolledLevel >= 1 && rolledLevel <= rolled.m_6586_());

        List<ItemStack> gear = List.of(new ItemStack(Moditems.CUPID_SWORD.get()), new ItemStack(Moditems.CUPID_SHOVEL.get()),
                new ItemStack(Moditems.CUPID_CHESTPLATE.get()));
        // A copy of the first gear piece able to take the enchantment, given it at max level,
        // shows that gear already holding it keeps its own level.
        ItemStack owned = gear.stream().filter(rolled::m_6081_).findFirst().orElseThrow().m_41777_();
        owned.m_41663_(rolled, rolled.m_6586_());
        // Gear is spread over the main hand, an inventory slot and the chest slot, so each place
        // the loan reaches is covered.
        player.m_21008_(InteractionHand.MAIN_HAND, gear.get(0));
        player.m_150109_().f_35974_.set(6, gear.get(1));
        player.m_8061_(EquipmentSlot.CHEST, gear.get(2));
        player.m_150109_().f_35974_.set(7, owned);
        // Forty ticks after the roll (1 + 39), each piece that can take the enchantment carries it
        // at the rolled level and the rest carry none.
        ticks(39);
        for (ItemStack stack : gear) {
            assertEquals(rolled.m_6081_(stack) ? rolledLevel : 0, level(stack, rolled), stack.m_41720_().toString());
        }
        assertEquals(rolled.m_6586_(), level(owned, rolled), "gear that has it keeps its own");

        // Forty more ticks do not reroll the stored enchantment.
        ticks(40);
        assertEquals(rolled, BossRuneItem.getStoredEnchantment(rune));
        // Emptying the rune's slot and ticking 40 more withdraws the loan from every piece, while
        // the owned copy keeps its max level.
        player.m_150109_().f_35974_.set(5, ItemStack.f_41583_);
        ticks(40);
        for (ItemStack stack : gear) {
            assertEquals(0, level(stack, rolled));
        }
        assertEquals(rolled.m_6586_(), level(owned, rolled));
    }

    @Test
    void theFirstRightClickOnAnUnopenedLootChestMayAddABossRune() {
        server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel level = player.m_284548_();
        // withRune counts loot chests given a rune by the first click; plainWithRune counts runes
        // in chests with no loot table, which must stay zero.
        int withRune = 0;
        int plainWithRune = 0;
        for (int i = 0; i < 100; i++) {
            BlockPos lootPos = new BlockPos(i, 70, 5);
            BlockPos plainPos = new BlockPos(i, 70, 7);
            level.setBlock(lootPos, Blocks.CHEST.m_49966_());
            level.setBlock(plainPos, Blocks.CHEST.m_49966_());
            ChestBlockEntity loot = (ChestBlockEntity) level.m_7702_(lootPos);
            // Only this chest of the pair gets a loot table, which makes it the unopened loot
            // chest.
            loot.setLootTable(new ResourceLocation("ancestraltest", "chests/empty"));
            player.useItemOn(InteractionHand.MAIN_HAND, lootPos);
            player.useItemOn(InteractionHand.MAIN_HAND, plainPos);
            boolean first = loot.m_18947_(Moditems.BOSS_RUNE.get()) > 0;
            // A second click must not roll again: the count stays what the first click left.
            player.useItemOn(InteractionHand.MAIN_HAND, lootPos);
            assertEquals(first ? 1 : 0, loot.m_18947_(Moditems.BOSS_RUNE.get()), "only the first click rolls");
            withRune += first ? 1 : 0;
            plainWithRune += ((ChestBlockEntity) level.m_7702_(plainPos)).m_18947_(Moditems.BOSS_RUNE.get());
        }
        // A wide band, 6 to 34, around the 17 in 100 the message expects.
        assertTrue(withRune > 5 && withRune < 35, "about 17 in 100: " + withRune);
        assertEquals(0, plainWithRune);
    }
}
