/*
 * Tests the Rune of Parry held in the offhand. A melee hit from a mob is cancelled, its damage
 * goes back to the attacker, the rune takes 1 damage and goes on cooldown, and the stored damage
 * is added to the player's next attack within a short window. Projectile hits pass through, as
 * does any melee hit while the rune is on cooldown. The window and the cooldown both run out with
 * server ticks.
 */
package net.garravio.ancestralenchants.flames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Rune of Parry in the offhand turns a mob's melee hit back on it, then opens a retribution window. */
class ParryRuneTest {
    /**
     * These fields are filled by zombieNearPlayer, so each test must call it before using any of
     * them.
     */
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Builds a new server and player, puts the rune in the offhand, and places a zombie at 2.5,
     * 64, 0.5.
     */
    private Zombie zombieNearPlayer() {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        level = player.m_284548_();
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Moditems.PARRY_RUNE.get()));
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(2.5D, 64.0D, 0.5D);
        level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void parriesAMeleeHitAndStrikesBackWithinTheWindow() {
        Zombie zombie = zombieNearPlayer();
        // Hurting the player for 6 returns false and leaves the player at 20, while the zombie
        // drops from 20 to 14.
        assertFalse(player.m_6469_(level.damageSources().m_269333_(zombie), 6.0F));
        assertEquals(20.0F, player.m_21223_());
        assertEquals(14.0F, zombie.m_21223_());
        // The parry costs the rune 1 damage and puts its item on cooldown.
        assertEquals(1, player.m_21206_().m_41773_());
        assertTrue(player.m_36335_().m_41519_(Moditems.PARRY_RUNE.get()));

        server.tickServer();
        player.attack(zombie);
        // The stored 6 comes back, then the player's own 2.
        assertEquals(6.0F, zombie.m_21223_());
        // f_19802_ is zeroed before the second attack. That attack takes the zombie only from 6 to
        // 4, the player's own 2, so the stored 6 is spent once.
        zombie.f_19802_ = 0;
        player.attack(zombie);
        assertEquals(4.0F, zombie.m_21223_());
    }

    @Test
    void letsOtherHitsThroughAndLetsTheWindowLapse() {
        Zombie zombie = zombieNearPlayer();
        Skeleton skeleton = EntityType.f_20524_.m_20615_(level);
        skeleton.m_6034_(8.5D, 64.0D, 0.5D);
        level.m_7967_(skeleton);
        Arrow arrow = EntityType.ARROW.m_20615_(level);
        arrow.setOwner(skeleton);
        arrow.m_20334_(2.0D, 0.0D, 0.0D);
        level.m_7967_(arrow);
        // An arrow from the skeleton 8.5 blocks out hits the player for 4, from 20 to 16, and the
        // rune is not touched.
        assertTrue(arrow.hitEntity(player));
        assertEquals(16.0F, player.m_21223_());
        assertEquals(0, player.m_21206_().m_41773_());

        player.f_19802_ = 0;
        // The first melee hit is parried and starts the cooldown. The next hit of 3 therefore
        // lands, taking the player from 16 to 13.
        player.m_6469_(level.damageSources().m_269333_(zombie), 6.0F);
        player.f_19802_ = 0;
        assertTrue(player.m_6469_(level.damageSources().m_269333_(zombie), 3.0F), "on cooldown the hit lands");
        assertEquals(13.0F, player.m_21223_());

        // After 41 ticks the window has closed. The parry had taken the zombie from 20 to 14, and
        // now only the player's 2 lands, leaving 12.
        for (int i = 0; i < 41; i++) {
            server.tickServer();
        }
        player.attack(zombie);
        assertEquals(12.0F, zombie.m_21223_(), "after the window only the player's own hit lands");
        // After another 30 ticks, 71 in all, the cooldown has ended as well.
        for (int i = 0; i < 30; i++) {
            server.tickServer();
        }
        assertFalse(player.m_36335_().m_41519_(Moditems.PARRY_RUNE.get()));
    }
}
