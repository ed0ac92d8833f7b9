/*
 * Exercises the dial's two modes. A plain use in mode 0 carries the player from wherever they
 * stand to the respawn bed and remembers that spot. The next plain use, after the cooldown,
 * returns the player there. Each trip costs one level and one point of item damage. Sneaking flips
 * the mode without travelling or paying. Refusals are read from the newest chat line, in the order
 * the test triggers them: missing bed, no respawn point, an affliction, too few levels and an
 * unreachable destination.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Dream Dial: to the bed and back again, for a level each way. */
class DreamDialItemTest {
    /**
     * Respawn point shared by every test; a bed block is placed here only when a test asks for
     * one.
     */
    private static final BlockPos BED = new BlockPos(20, 64, 20);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Sets f_36078_ to 3 and registers BED as the respawn point before any bed exists, so
     * bedPlaced false leaves a respawn point with no bed behind it.
     */
    private static ServerPlayer playerWithDial(MinecraftServer server, boolean bedPlaced) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.DREAM_DIAL.get()));
        player.f_36078_ = 3;
        player.setRespawnPosition(Level.f_46428_, BED, 0.0F, false);
        if (bedPlaced) {
            server.m_129783_().setBlock(BED, Blocks.RED_BED.m_49966_());
        }
        return player;
    }

    /**
     * Sixty server ticks; every second trip in these tests waits this long after the first.
     */
    private static void waitOutTheCooldown(MinecraftServer server) {
        for (int tick = 0; tick < 60; tick++) {
            server.tickServer();
        }
    }

    /**
     * Only the newest chat line is compared, so an earlier message can never satisfy a later
     * assertion.
     */
    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void goesToTheBedAndBackToTheMarkedPoint() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = playerWithDial(server, true);
        ServerLevel nether = server.m_129880_(Level.f_46429_);
        player.m_8999_(nether, 50.5, 100.0, -30.5, 0.0F, 0.0F);
        // A non-zero value set before the trip, which the assertion after the trip expects to be
        // cleared to 0.
        player.f_19789_ = 12.0F;

        player.useItem(InteractionHand.MAIN_HAND);

        assertEquals(server.m_129783_(), player.m_9236_());
        // The arrival is centred on the bed block: 20 + 0.5 on both horizontal axes, and 64.5625,
        // which is 0.5625 above the block's base.
        assertEquals(List.of(20.5, 64.5625, 20.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        assertEquals(0.0F, player.f_19789_);
        // Three levels minus one for the trip leave 2, and damage rises from 0 to 1.
        assertEquals(2, player.f_36078_);
        assertEquals(1, player.m_21205_().m_41773_());
        // Mode 1 marks that a return point is stored, so the next plain use goes back rather than
        // to the bed.
        assertEquals(1, player.m_21205_().m_41783_().m_128451_("DreamDialMode"));

        waitOutTheCooldown(server);
        player.useItem(InteractionHand.MAIN_HAND);

        assertEquals(nether, player.m_9236_());
        // The return lands on the marked coordinates exactly, with none of the bed's centring
        // offsets.
        assertEquals(List.of(50.5, 100.0, -30.5), List.of(player.m_20185_(), player.m_20186_(), player.m_20189_()));
        // The return spends the second level (2 to 1) and resets the mode to 0.
        assertEquals(1, player.f_36078_);
        assertEquals(0, player.m_21205_().m_41783_().m_128451_("DreamDialMode"));
        assertEquals("Returning to marked point...", lastMessage(player));
    }

    @Test
    void sneakUseTogglesTheMode() {
        ServerPlayer player = playerWithDial(new MinecraftServer(1L), true);
        player.setShiftKeyDown(true);

        // Each sneaking use flips the mode (0 to 1 and back), and neither use travels or charges,
        // so the level stays at 3.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(1, player.m_21205_().m_41783_().m_128451_("DreamDialMode"));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0, player.m_21205_().m_41783_().m_128451_("DreamDialMode"));
        assertEquals(3, player.f_36078_);
    }

    @Test
    void refusesWithAReason() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = playerWithDial(server, false);

        // There is no bed block at BED, so the bed check is the one that fires.
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Your bed is missing or obstructed!", lastMessage(player));

        // Clearing the respawn position entirely gives a different reason from a missing bed.
        player.setRespawnPosition(Level.f_46428_, null, 0.0F, false);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("No respawn point set!", lastMessage(player));

        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 200));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You are too afflicted to slip into the dream!", lastMessage(player));

        // Clearing the affliction and setting f_36078_ to 0 leaves the level check as the only one
        // that can refuse.
        player.m_21219_();
        player.f_36078_ = 0;
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Not enough XP levels.", lastMessage(player));

        // A point marked in a level the server no longer holds.
        player.f_36078_ = 3;
        player.setRespawnPosition(Level.f_46428_, BED, 0.0F, false);
        server.m_129783_().setBlock(BED, Blocks.RED_BED.m_49966_());
        // The point is marked in a newly built level that the server does not hold. The outbound
        // trip then succeeds, and the return after the cooldown cannot find its dimension.
        player.m_8999_(new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("ancestraltest:gone")), 1L),
                5.5, 70.0, 5.5, 0.0F, 0.0F);
        player.useItem(InteractionHand.MAIN_HAND);
        waitOutTheCooldown(server);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("Destination dimension unreachable!", lastMessage(player));
        // The failed return costs nothing: 2 levels and damage 1 are what the single successful
        // trip left.
        assertEquals(2, player.f_36078_);
        assertEquals(1, player.m_21205_().m_41773_());
    }
}
