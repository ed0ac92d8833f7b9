/*
 * Checks the Abyssal Rune held in the offhand at death. The player comes back in the level where
 * they died, on ground near the death spot, with a message, and the rune takes one point of wear.
 * When the death level is not one the server returns, or the stored dimension id does not parse,
 * respawn falls back to server.m_129783_() with no message. dieWithRune sets up each death, and
 * the respawn call must follow it so the stored death is there to be read.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Abyssal Rune in the offhand brings a dead player back near where they fell. */
class AbyssalRuneItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** The player, rune in the offhand, is moved to the level and killed there. */
    private static ItemStack dieWithRune(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        ItemStack rune = new ItemStack(Moditems.ABYSSAL_RUNE.get());
        player.m_21008_(InteractionHand.OFF_HAND, rune);
        // Moves the player into the given level before the hit, so the death happens there rather
        // than where placeNewPlayer put them.
        player.m_8999_(level, x, y, z, 0.0F, 0.0F);
        player.m_6469_(level.damageSources().generic(), 100.0F);
        return rune;
    }

    @Test
    void aRuneBearerRespawnsOnSafeGroundNearTheirDeathInThatDimension() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        // An 81 by 81 floor of f_152550_ at y 69 around the death spot at x and z 100.5. It
        // reaches 40.5 blocks each way, more than the 31-block limit below, so every allowed
        // respawn spot stands on it with feet at y 70.
        for (int x = 60; x <= 140; x++) {
            for (int z = 60; z <= 140; z++) {
                nether.setBlock(new BlockPos(x, 69, z), Blocks.f_152550_.m_49966_());
            }
        }

        ItemStack rune = dieWithRune(player, nether, 100.5, 70.0, 100.5);
        ServerPlayer back = server.m_6846_().respawn(player, false);

        assertEquals(1, rune.m_41773_());
        assertEquals(nether, back.m_9236_());
        assertEquals(70.0, back.m_20186_());
        double distance = Math.hypot(back.m_20185_() - 100.5, back.m_20189_() - 100.5);
        // Horizontal distance only; e.g. a respawn at (110.5, 70, 100.5) is 10 blocks away and
        // passes.
        assertTrue(distance >= 4.0 && distance <= 31.0, "distance " + distance);
        assertEquals("The Abyssal Rune anchors your soul — you awaken near your fall.", back.messages.get(0).getString());
    }

    @Test
    void aDeathInAMissingLevelOrABadDimensionIdKeepsTheNormalRespawn() {
        MinecraftServer server = new MinecraftServer(1L);
        // Built directly with its own key. The test expects the rune not to send the player there.
        ServerLevel gone = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ancestraltest:gone")), 1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        dieWithRune(player, gone, 5.5, 70.0, 5.5);
        ServerPlayer back = server.m_6846_().respawn(player, false);

        assertEquals(server.m_129783_(), back.m_9236_());
        assertTrue(back.messages.isEmpty());

        // A saved dimension id that no longer parses (as from a damaged save).
        dieWithRune(back, server.m_129783_(), 5.5, 70.0, 5.5);
        // Written after the death and before respawn, so it replaces what the death stored.
        // Uppercase letters, spaces and '!' are not allowed in a ResourceLocation, so this value
        // cannot parse.
        back.getPersistentData().m_128359_("ancestralenchants.abyssal_death_dim", "Not A Dimension!");
        ServerPlayer again = server.m_6846_().respawn(back, false);

        assertEquals(server.m_129783_(), again.m_9236_());
        // An x of 0.5 rather than the death x of 5.5 shows the rune's placement was skipped.
        assertEquals(0.5, again.m_20185_());
        assertTrue(again.messages.isEmpty());
    }
}
