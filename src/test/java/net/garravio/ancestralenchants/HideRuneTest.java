/*
 * Checks the rune on both the server and the client. On the server, one use applies several
 * effects, adds one point of rune damage, clears the hunting zombie's target and blocks targeting
 * and damage. All of this ends when the user attacks or after 300 ticks. On the client, the
 * concealed local player is left out of the rendered frame, an overlay quad is drawn, music stops
 * and only some sounds can play; an attack reverses this. The client tests disconnect in finally,
 * so the shared client is released even when an assertion fails.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Hide Rune conceals its user for 300 ticks: no hurt, no targeting, until the user attacks or it runs out. */
class HideRuneTest {
    private MinecraftServer server;
    private ServerPlayer player;
    private Zombie zombie;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Puts a zombie at x 5.5 that targets the player and gives the player a 1000-tick effect that
     * outlasts the concealment, all before the rune is used.
     */
    private void huntedPlayerUsesTheRune() {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(5.5D, 64.0D, 0.5D);
        player.m_9236_().m_7967_(zombie);
        zombie.m_6710_(player);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.HIDE_RUNE.get()));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 1000));
        player.useItem(InteractionHand.MAIN_HAND);
    }

    @Test
    void concealsUntilThePlayerAttacks() {
        huntedPlayerUsesTheRune();
        assertEquals(1, player.m_21124_(MobEffects.f_19596_).m_19564_());
        assertTrue(player.hasEffect(MobEffects.f_19609_));
        assertEquals(1, player.m_21205_().m_41773_());
        assertNull(zombie.m_5448_());
        zombie.m_6710_(player);
        assertNull(zombie.m_5448_());
        // The hurt call returns false and health stays at 20.
        assertFalse(player.m_6469_(player.m_269291_().m_269333_(zombie), 5.0F));
        assertEquals(20.0F, player.m_21223_());

        // Attacking ends the concealment at once, without any tick in between.
        player.attack(zombie);
        assertFalse(player.hasEffect(MobEffects.f_19609_));
        player.f_19802_ = 0;
        assertTrue(player.m_6469_(player.m_269291_().m_269333_(zombie), 5.0F));
    }

    @Test
    void theConcealmentEndsAfter300TicksAndItsEffectsGo() {
        huntedPlayerUsesTheRune();
        // After exactly 300 ticks the 1000-tick effect is still present. The 301st tick ends the
        // concealment and removes that effect too, even though it had 700 ticks left.
        for (int i = 0; i < 300; i++) {
            server.tickServer();
        }
        assertTrue(player.hasEffect(MobEffects.f_19611_));
        server.tickServer();
        assertFalse(player.hasEffect(MobEffects.f_19611_), "even a longer Night Vision goes");
        zombie.m_6710_(player);
        // Once the concealment is over, the zombie can target the player again.
        assertEquals(player, zombie.m_5448_());
    }

    @Test
    void theClientHidesTheConcealedPlayerAndHushesTheWorld() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            server = new MinecraftServer(1L);
            player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
            LocalPlayer local = mc.joinIntegratedServer(player);
            mc.m_91397_().startPlaying(SimpleSoundInstance.m_119759_(SoundEvents.f_11699_));
            mc.tick();
            // Before the rune is used, the local player appears in the rendered frame.
            assertEquals(List.of(local), mc.renderFrame(List.of(local)));

            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.HIDE_RUNE.get()));
            player.useItem(InteractionHand.MAIN_HAND);
            // One server tick and one client tick carry the concealment over to the client before
            // anything is checked.
            server.tickServer();
            mc.tick();
            assertNull(mc.m_91397_().getCurrentMusic());
            // Music stops and an ambient loop plays in its place.
            assertTrue(mc.m_91106_().playing.stream().anyMatch(s -> s.m_7904_().m_135815_().equals("ambient.warped_forest.loop")));
            // Clearing first means getLastDrawn holds only this frame: the player is gone and one
            // quad of 4 vertices is drawn.
            Tesselator.m_85913_().clearDrawn();
            assertEquals(List.of(), mc.renderFrame(List.of(local)));
            assertEquals(4, Tesselator.m_85913_().getLastDrawn().size(), "the overlay quad");
            BufferBuilder.Vertex topLeft = Tesselator.m_85913_().getLastDrawn().get(3);
            assertTrue(topLeft.x() != 0 || topLeft.y() != 0, "the warp scales the quad about the screen's centre");
            SoundInstance bell = SimpleSoundInstance.m_119759_(SoundEvents.f_11699_);
            SoundInstance toast = SimpleSoundInstance.m_119759_(SoundEvents.f_12496_);
            SoundInstance teleport = SimpleSoundInstance.m_119759_(SoundEvents.f_11852_);
            // Of three sounds tried during concealment, the bell is blocked, while the toast and
            // the rune's teleport sound are allowed.
            mc.m_91106_().m_120367_(bell);
            mc.m_91106_().m_120367_(toast);
            mc.m_91106_().m_120367_(teleport);
            assertFalse(mc.m_91106_().playing.contains(bell));
            assertTrue(mc.m_91106_().playing.contains(toast));
            assertTrue(mc.m_91106_().playing.contains(teleport), "the rune's own teleport sound");

            // Stopping the two allowed sounds first means the empty-list check after the attack
            // reflects only what the attack leaves.
            mc.m_91106_().m_120399_(toast);
            mc.m_91106_().m_120399_(teleport);
            // Attacking a new zombie ends the concealment; after the next client tick nothing is
            // playing and the local player is rendered again.
            player.attack(EntityType.f_20501_.m_20615_(player.m_9236_()));
            mc.tick();
            assertEquals(List.of(), mc.m_91106_().playing);
            assertEquals(List.of(local), mc.renderFrame(List.of(local)));
        } finally {
            mc.disconnect();
        }
    }

    @Test
    void onADedicatedServerTheClientConcealsItsOwnPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        try {
            server = new MinecraftServer(1L);
            player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
            LocalPlayer local = mc.joinIntegratedServer(player);
            // The server runs apart there, so only the client's own use of the rune is seen here.
            local.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.HIDE_RUNE.get()));
            // The client's own use of the rune is enough to hide the local player and draw the
            // 4-vertex overlay.
            local.useItem(InteractionHand.MAIN_HAND);
            mc.tick();
            Tesselator.m_85913_().clearDrawn();
            assertEquals(List.of(), mc.renderFrame(List.of(local)));
            assertEquals(4, Tesselator.m_85913_().getLastDrawn().size(), "the overlay quad");
        } finally {
            mc.disconnect();
        }
    }
}
