/*
 * Checks that using the horn from the main hand spends levels and applies a timed effect, and that
 * it refuses when levels run short or when a second use follows at once. Each test builds its own
 * server and player through playerWithHorn, after load has run the mod loader once.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Dread Horn trades 4 experience levels for a minute of Saturation. */
class DreadHornTest {
    @BeforeAll
    static void load() {
        // Runs once before any test, because playerWithHorn calls Moditems.DREAD_HORN.get() and
        // needs the item registered.
        ModLoader.load();
    }

    /**
     * Each call starts a fresh server, so players from different tests share no state; the horn
     * goes in the main hand and levels is passed to m_6749_.
     */
    private static ServerPlayer playerWithHorn(int levels) {
        ServerPlayer player = new MinecraftServer(1L).m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.DREAD_HORN.get()));
        player.m_6749_(levels);
        return player;
    }

    @Test
    void soundingTheHornCostsFourLevelsForSaturation() {
        ServerPlayer player = playerWithHorn(5);
        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        // Starting from 5, the four-level cost leaves exactly 1.
        assertEquals(1, player.f_36078_);
        // 1200 ticks is the minute in the class comment, at 20 ticks per second.
        assertEquals(1200, player.m_21124_(MobEffects.f_19618_).m_19557_());
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void refusesBelowFourLevelsAndOnCooldown() {
        ServerPlayer poor = playerWithHorn(3);
        assertEquals(InteractionResult.FAIL, poor.useItem(InteractionHand.MAIN_HAND));
        assertEquals(3, poor.f_36078_);
        assertNull(poor.m_21124_(MobEffects.f_19618_));
        assertEquals("You need 4 experience levels to sound the Gluttony Horn.", poor.messages.get(poor.messages.size() - 1).getString());

        ServerPlayer player = playerWithHorn(10);
        player.useItem(InteractionHand.MAIN_HAND);
        // The second use comes straight after the first and is refused, so 10 minus a single cost
        // of 4 leaves 6.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(6, player.f_36078_);
    }
}
