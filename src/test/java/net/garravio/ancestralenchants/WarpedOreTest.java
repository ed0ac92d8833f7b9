/*
 * Tests Warped Ore from two sides: using it should move the holder's harmful effects and fire onto
 * nearby mobs that target the holder, and loot chests should sometimes gain ore when first opened.
 * Each test builds its own server and player, sets up effects, zombies or chests, and then drives
 * the game through useItem, useItemOn and a fixed number of server ticks. The results are checked
 * on the player, the mobs and the chests. Two static helpers place target-bearing zombies and read
 * the latest chat line.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Warped Ore passes the holder's harmful effects and fire to the mobs hunting them, and turns up in loot chests. */
class WarpedOreTest {
    @BeforeAll
    static void load() {
        // The mod's items are loaded once before any test, because every test below builds stacks
        // from Moditems.
        ModLoader.load();
    }

    /**
     * Places a zombie at the given x, at y 64 and z 0.5, adds it to the level, and only then hands
     * it the target, which may be null.
     */
    private static Zombie zombieAt(ServerLevel level, double x, ServerPlayer target) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(x, 64, 0.5);
        level.m_7967_(zombie);
        zombie.m_6710_(target);
        return zombie;
    }

    /**
     * Requires at least one message, because the index is size minus one. It returns the newest
     * line, so each test checks only the outcome of its own last action.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void aFullUseMovesHarmfulEffectsAndFireOntoMobsTargetingTheHolder() {
        MinecraftServer server = new MinecraftServer(19L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.WARPED_ORE.get(), 3));
        // Two effects go on the player. The second one is later expected to stay on the player and
        // never reach the hunter, so the ore must treat it as not harmful.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0));
        player.m_7311_(100);
        // The three zombies differ only in x and in the target passed in: hunter at x 6 with the
        // player, idle at x 6 with null, and distant at x 25 with the player. Each of the
        // assertions below therefore isolates one condition.
        Zombie hunter = zombieAt(level, 6, player);
        Zombie idle = zombieAt(level, 6, null);
        Zombie distant = zombieAt(level, 25, player);

        player.useItem(InteractionHand.MAIN_HAND);
        // Twenty ticks give the use time to finish before anything is checked.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertNull(player.m_21124_(MobEffects.f_19597_));
        assertEquals(0, player.m_20094_());
        // The moved effect keeps its amplifier. It was added at 1 and reads 1 on the hunter, so it
        // is not reset to level 0.
        assertEquals(1, hunter.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(hunter.m_20094_() > 0);
        assertTrue(player.m_21124_(MobEffects.f_19596_) != null && hunter.m_21124_(MobEffects.f_19596_) == null);
        // Idle is as close as hunter but has no target, so it must gain nothing.
        assertNull(idle.m_21124_(MobEffects.f_19597_));
        assertEquals(0, distant.m_20094_());
        // A full use takes exactly one ore: the stack goes from 3 to 2.
        assertEquals(2, player.m_21205_().m_41613_());
        assertEquals("Negative effects deflected!", lastMessage(player));
    }

    @Test
    void eachMobGetsItsOwnCopyOfTheEffect() {
        MinecraftServer server = new MinecraftServer(20L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.WARPED_ORE.get()));
        // There is one effect and two targeting zombies at x 4 and x 5, so the effect has to be
        // handed out twice.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 400, 0));
        Zombie first = zombieAt(level, 4, player);
        Zombie second = zombieAt(level, 5, player);

        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // The first zombie's duration is read after the use. Ten more ticks must lower both
        // zombies' durations by exactly 10, which fails if they share one effect instance, since a
        // shared instance would count down twice per tick.
        int duration = first.m_21124_(MobEffects.f_19597_).m_19557_();
        for (int i = 0; i < 10; i++) {
            server.tickServer();
        }
        assertEquals(duration - 10, first.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(duration - 10, second.m_21124_(MobEffects.f_19597_).m_19557_());
    }

    @Test
    void withNothingHarmfulTheOreIsKept() {
        MinecraftServer server = new MinecraftServer(23L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.WARPED_ORE.get(), 3));
        // Only the effect the first test showed is kept is present, so there is nothing to move.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 400, 0));
        player.useItem(InteractionHand.MAIN_HAND);
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertEquals("No negative effects to deflect.", lastMessage(player));
        // A use with nothing to move consumes nothing: the stack stays at 3.
        assertEquals(3, player.m_21205_().m_41613_());
    }

    @Test
    void theFirstRightClickOnAnUnopenedLootChestSometimesAddsOre() {
        MinecraftServer server = new MinecraftServer(29L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        int withOre = 0;
        // Sixty trials: at z 4 a chest with the test loot table, and at z 8 a chest with no table.
        for (int i = 0; i < 60; i++) {
            BlockPos pos = new BlockPos(i, 64, 4);
            level.setBlock(pos, Blocks.CHEST.m_49966_());
            ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos);
            chest.setLootTable(new ResourceLocation("ancestralenchants", "chests/test_cache"));
            player.useItemOn(InteractionHand.MAIN_HAND, pos);
            // The ore count is read right after the first click. The table's one Ancestral Shard
            // shows the loot has already been rolled by then.
            int ore = chest.m_18947_(Moditems.WARPED_ORE.get());
            assertEquals(1, chest.m_18947_(Moditems.ANCESTRAL_SHARD.get()));
            // A second click on the same chest must not add more ore, so the roll happens only on
            // the first opening.
            player.useItemOn(InteractionHand.MAIN_HAND, pos);
            assertEquals(ore, chest.m_18947_(Moditems.WARPED_ORE.get()));
            withOre += ore;

            BlockPos plainPos = new BlockPos(i, 64, 8);
            level.setBlock(plainPos, Blocks.CHEST.m_49966_());
            // A chest with no loot table must never gain ore.
            player.useItemOn(InteractionHand.MAIN_HAND, plainPos);
            assertEquals(0, ((ChestBlockEntity) level.m_7702_(plainPos)).m_18947_(Moditems.WARPED_ORE.get()));
        }
        // The total must be strictly between 0 and 60. If ore appeared in no chest or in every
        // chest, the addition would not be by chance.
        assertTrue(withOre > 0 && withOre < 60, "ore in " + withOre + " of 60 chests");
    }
}
