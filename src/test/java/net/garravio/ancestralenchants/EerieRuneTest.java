/*
 * Checks the offhand rune's cloak. One tick after the rune is taken up, a zombie that was
 * targeting the player drops it, and later target calls are ignored. A hit from the player exempts
 * that mob for a window. The cloak then lapses for all mobs, returns after a cooldown, and each
 * new cloak adds one point of rune damage. Each test resets the shared server and player fields
 * through huntedPlayerTakesTheRune.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Eerie Rune (luck_rune) in the offhand cloaks the player: mobs lose and cannot regain it as a target. */
class EerieRuneTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Confirms the zombie really targets the player before the rune goes into the offhand, then
     * runs one tick so the cloak has been applied when the tests start.
     */
    private Zombie huntedPlayerTakesTheRune() {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(zombie);
        zombie.m_6710_(player);
        assertEquals(player, zombie.m_5448_());
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Moditems.EERIEE_RUNE.get()));
        ticks(1);
        return zombie;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    @Test
    void theCloakMakesMobsDropAndRefuseTheTarget() {
        Zombie zombie = huntedPlayerTakesTheRune();
        assertNull(zombie.m_5448_());
        zombie.m_6710_(player);
        assertNull(zombie.m_5448_());
        // The first cloak costs one point of damage.
        assertEquals(1, player.m_21206_().m_41773_());
    }

    @Test
    void aHitLetsTheMobReaggroAndTheCloakLapsesThenReturnsAfterTheCooldown() {
        Zombie zombie = huntedPlayerTakesTheRune();
        Zombie other = EntityType.f_20501_.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(other);
        player.attack(zombie);
        // Only the struck zombie may take the player as a target again, and it keeps that target
        // across the following ticks.
        zombie.m_6710_(player);
        ticks(10);
        assertEquals(player, zombie.m_5448_(), "re-aggro ticks keep the target");

        // Counting from the hit, 10 + 139 = 149 ticks have passed and the other zombie is still
        // refused; the 150th tick ends the cloak.
        ticks(139);
        other.m_6710_(player);
        assertNull(other.m_5448_(), "still cloaked at 149 ticks");
        ticks(1);
        other.m_6710_(player);
        assertEquals(player, other.m_5448_());

        // Another 150 ticks, 300 after the hit, recast the cloak: damage goes from 1 to 2 on
        // exactly that tick, and the other zombie loses the player.
        ticks(149);
        assertEquals(1, player.m_21206_().m_41773_());
        ticks(1);
        assertEquals(2, player.m_21206_().m_41773_());
        assertNull(other.m_5448_());
    }

    @Test
    void theReaggroWindowRunsOutWhileTheMobHuntsSomethingElse() {
        Zombie zombie = huntedPlayerTakesTheRune();
        Zombie other = EntityType.f_20501_.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(other);
        player.attack(zombie);
        zombie.m_6710_(other);
        // 305 ticks after the hit, the recast at 300 has already happened and the exemption from
        // the hit has ended. The new cloak therefore refuses this zombie as well, and it keeps the
        // other zombie as its target.
        ticks(305);
        assertEquals(2, player.m_21206_().m_41773_(), "a new cloak");
        zombie.m_6710_(player);
        assertEquals(other, zombie.m_5448_(), "15 seconds after the hit the mob is no longer exempt");
    }
}
