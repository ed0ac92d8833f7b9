/*
 * Checks the death penalty through a real death and respawn on a simulated server. With 7 or more
 * levels a death takes 7 of them and keeps f_36080_, f_36079_ and food; below 7 all of these
 * experience values are lost and a max-health modifier with the HALF_HEALTH id halves max health
 * for 12000 ticks. A respawn with true, coming back from the End, costs nothing.
 */
package net.garravio.ancestralmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The death penalty: levels lost or max health halved for a while after a real death. */
class AncestralMechanicsTest {
    /**
     * The id used to look the max-health modifier up; it has to match the one the mechanics code
     * adds.
     */
    private static final UUID HALF_HEALTH = UUID.fromString("a1b2c3d4-e5f6-4a5b-8c9d-0e1f2a3b4c5d");

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** The player dies (a lethal hit) and clicks respawn. */
    private static ServerPlayer dieAndRespawn(MinecraftServer server, ServerPlayer player) {
        // 100 is far above the default 20 health, so the hit kills; respawn with false is the
        // ordinary respawn after a death.
        player.m_6469_(player.m_9236_().damageSources().generic(), 100.0F);
        return server.m_6846_().respawn(player, false);
    }

    @Test
    void dyingAtSevenLevelsOrMoreKeepsTheRestAndTheFood() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.f_36078_ = 12;
        player.f_36080_ = 0.25F;
        player.f_36079_ = 500;
        player.m_36324_().m_38705_(9);
        player.m_36324_().m_38717_(2.5F);

        ServerPlayer back = dieAndRespawn(server, player);

        // 12 levels minus 7 leaves 5.
        assertEquals(5, back.f_36078_);
        assertEquals(0.25F, back.f_36080_);
        assertEquals(500, back.f_36079_);
        assertEquals(9, back.m_36324_().m_38702_());
        assertEquals(2.5F, back.m_36324_().m_38722_());
        assertNull(back.m_21051_(Attributes.f_22276_).m_22111_(HALF_HEALTH));
    }

    @Test
    void dyingBelowSevenLosesAllAndHalvesMaxHealthFor12000Ticks() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.f_36078_ = 6;
        player.f_36080_ = 0.5F;
        player.f_36079_ = 100;

        ServerPlayer back = dieAndRespawn(server, player);

        // At 6 levels everything goes, max health drops from 20 to 10, and the player comes back
        // at 5, half of the halved maximum.
        assertEquals(0, back.f_36078_);
        assertEquals(0.0F, back.f_36080_);
        assertEquals(0, back.f_36079_);
        assertNotNull(back.m_21051_(Attributes.f_22276_).m_22111_(HALF_HEALTH));
        assertEquals(10.0F, back.m_21233_());
        assertEquals(5.0F, back.m_21223_());

        // After 11999 ticks the modifier is still there; the 12000th tick removes it and max
        // health is back to 20.
        for (int tick = 0; tick < 11999; tick++) {
            server.tickServer();
        }
        assertEquals(10.0F, back.m_21233_());
        server.tickServer();
        assertEquals(20.0F, back.m_21233_());
        assertNull(back.m_21051_(Attributes.f_22276_).m_22111_(HALF_HEALTH));
    }

    @Test
    void comingBackFromTheEndIsNoDeath() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.f_36078_ = 3;

        // respawn with true stands for coming back from the End: levels and health stay as they
        // were.
        ServerPlayer back = server.m_6846_().respawn(player, true);

        assertEquals(3, back.f_36078_);
        assertEquals(20.0F, back.m_21233_());
        assertEquals(20.0F, back.m_21223_());
    }
}
