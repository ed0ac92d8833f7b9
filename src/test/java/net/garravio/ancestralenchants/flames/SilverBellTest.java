/*
 * Exercises the Silver Bell with several named players on one server. A sneaking use cycles the
 * selected target and reports it on the action bar; a plain use costs one level, damages the bell,
 * starts its cooldown and, after a delay of ticks, moves the caster next to the selected player.
 * Messages are read from the last packet sent to each player's connection, so every check needs
 * the bell's message to be the latest packet.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Silver Bell picks another player, then after three bells carries its caster to them. */
class SilverBellTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Places a named player at height 64, z 0.5 and the given x; the names are what the action-bar
     * messages show.
     */
    private static ServerPlayer join(MinecraftServer server, String name, double x) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_6593_(Component.m_237113_(name));
        player.m_6034_(x, 64, 0.5);
        return player;
    }

    private static String lastActionBar(ServerPlayer player) {
        // Casts the last packet sent to an action-bar packet, so this throws if anything else was
        // sent last.
        return ((ClientboundSetActionBarTextPacket) player.f_8906_.sent.get(player.f_8906_.sent.size() - 1)).text().getString();
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    @Test
    void sneakUseCyclesTargetsAndUseCarriesTheCasterToTheSelectedPlayer() {
        MinecraftServer server = new MinecraftServer(37L);
        ServerPlayer caster = join(server, "Caster", 0.5);
        ServerPlayer near = join(server, "Near", 20.5);
        join(server, "Far", 60.5);
        ItemStack bell = new ItemStack(Moditems.SILVER_BELL.get());
        caster.m_150109_().m_6836_(0, bell);
        // Two levels, so the use costs one and leaves 1.
        caster.f_36078_ = 2;

        caster.setShiftKeyDown(true);
        // The first sneaking use selects Far, 60 blocks off, and the second Near, 20 blocks off,
        // which is the target of the plain use below.
        caster.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Selected: Far", lastActionBar(caster));
        caster.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Selected: Near", lastActionBar(caster));
        caster.setShiftKeyDown(false);

        caster.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Teleporting to nearest player. . .", lastActionBar(caster));
        // Both the caster and the selected player get a notice.
        assertEquals("Caster is teleporting to you. . .", lastActionBar(near));
        assertEquals(1, caster.f_36078_);
        assertEquals(1, bell.m_41773_());
        assertTrue(caster.m_36335_().m_41519_(Moditems.SILVER_BELL.get()));
        // After 85 ticks the caster is still at x 0.5; by 95 they stand within 9 blocks of Near,
        // so the move lands in ticks 86 to 95.
        tick(server, 85);
        assertEquals(0.5, caster.m_20185_());
        tick(server, 10);
        assertTrue(Math.sqrt(caster.m_20280_(near)) < 9.0, "caster next to the target");
    }

    @Test
    void useIsRefusedWithNoTargetNoLevelOrATeleportUnderWay() {
        MinecraftServer server = new MinecraftServer(41L);
        ServerPlayer caster = join(server, "Caster", 0.5);
        caster.m_150109_().m_6836_(0, new ItemStack(Moditems.SILVER_BELL.get()));
        caster.useItem(InteractionHand.MAIN_HAND);
        // Alone on the server there is no target to pick.
        assertEquals("No valid players to teleport to.", lastActionBar(caster));

        join(server, "Other", 10.5);
        caster.useItem(InteractionHand.MAIN_HAND);
        // With a target but 0 levels the use is refused, naming the 1 level needed.
        assertEquals("Not enough XP levels (Requires 1).", lastActionBar(caster));

        caster.f_36078_ = 5;
        caster.useItem(InteractionHand.MAIN_HAND);
        tick(server, 61);
        // 61 ticks after a paid use the move is still pending, so this use is refused and the
        // levels stay at 4, paid once only.
        caster.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Already teleporting...", lastActionBar(caster));
        assertEquals(4, caster.f_36078_);
    }

    @Test
    void inADimensionWithoutSkylightEveryPlayerIsATarget() {
        MinecraftServer server = new MinecraftServer(42L);
        ServerLevel end = server.m_129880_(Level.END);
        ServerPlayer caster = join(server, "Caster", 0.5);
        ServerPlayer other = join(server, "Other", 10.5);
        // Both players are moved to the End, the skylight-free dimension used here; the sneaking
        // use must then select Other, 10 blocks away.
        caster.m_8999_(end, 0.5, 64, 0.5, 0, 0);
        other.m_8999_(end, 10.5, 64, 0.5, 0, 0);
        caster.m_150109_().m_6836_(0, new ItemStack(Moditems.SILVER_BELL.get()));

        caster.setShiftKeyDown(true);
        caster.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Selected: Other", lastActionBar(caster));
    }
}
