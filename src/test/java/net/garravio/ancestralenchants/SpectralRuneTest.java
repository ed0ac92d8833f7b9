/*
 * Checks how carried Spectral Runes answer mob hits. playerWithRunesAndMob rebuilds the shared
 * server, player and level fields on every call, so each scenario starts in a fresh seed-1 world
 * with a set rune count and one mob placed along x. An arrow from a far skeleton leaves it at 16
 * health and moving toward negative x; one from a close skeleton leaves it at 16 health with no
 * velocity. A zombie's melee hit pushes it toward positive x without hurting it, and with three
 * runes the push comes back only after a fixed cooldown.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Carried Spectral Runes answer a mob's hit: a shooter is hurt and pulled in, a melee attacker is pushed away. */
class SpectralRuneTest {
    /**
     * These three fields are replaced by every playerWithRunesAndMob call; pushedAway reads player
     * and level from the latest call.
     */
    private MinecraftServer server;
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Runes go into the inventory rather than the hand, and the mob stands at height 64 and z 0.5,
     * so only x changes its distance between tests.
     */
    private <T extends Mob> T playerWithRunesAndMob(int runes, EntityType<T> type, double x) {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        level = player.m_284548_();
        player.m_150109_().m_36054_(new ItemStack(Moditems.SPECTRAL_RUNE.get(), runes));
        T mob = type.m_20615_(level);
        mob.m_6034_(x, 64.0D, 0.5D);
        level.m_7967_(mob);
        return mob;
    }

    private boolean pushedAway(Zombie zombie) {
        // Velocity is zeroed first so that any positive x velocity afterwards can only come from
        // the rune's response to this hit.
        zombie.m_20334_(0.0D, 0.0D, 0.0D);
        // The player's f_19802_ is reset before every hit so that repeated calls each start from
        // the same state.
        player.f_19802_ = 0;
        player.m_6469_(level.damageSources().m_269333_(zombie), 1.0F);
        return zombie.getDeltaMovement().f_82479_ > 0.0D;
    }

    @Test
    void aShooterIsHurtAndPulledAMeleeAttackerPushedAway() {
        Skeleton skeleton = playerWithRunesAndMob(1, EntityType.f_20524_, 8.5D);
        Arrow arrow = EntityType.ARROW.m_20615_(level);
        arrow.setOwner(skeleton);
        // The arrow travels toward negative x, from the skeleton's side back toward the player's.
        arrow.m_20334_(-2.0D, 0.0D, 0.0D);
        level.m_7967_(arrow);
        arrow.hitEntity(player);
        // The skeleton must end at 16 health, while the zombie's melee hit below leaves its 20
        // untouched.
        assertEquals(16.0F, skeleton.m_21223_());
        assertTrue(skeleton.getDeltaMovement().f_82479_ < 0.0D, "pulled towards the player");

        Zombie zombie = playerWithRunesAndMob(1, EntityType.f_20501_, 2.5D);
        assertTrue(pushedAway(zombie));
        assertEquals(20.0F, zombie.m_21223_());
    }

    @Test
    void aCloseShooterIsNotPulledAndTheCooldownShrinksWithMoreRunes() {
        Skeleton skeleton = playerWithRunesAndMob(1, EntityType.f_20524_, 3.5D);
        Arrow arrow = EntityType.ARROW.m_20615_(level);
        arrow.setOwner(skeleton);
        level.m_7967_(arrow);
        arrow.hitEntity(player);
        assertEquals(16.0F, skeleton.m_21223_());
        // At x 3.5 the skeleton is still hurt, but its velocity stays exactly zero: no pull at
        // this range.
        assertEquals(0.0D, skeleton.getDeltaMovement().lengthSqr());

        // Three runes: 200 active ticks, then 160 - 2 * 20 = 120 ticks of cooldown.
        Zombie zombie = playerWithRunesAndMob(3, EntityType.f_20501_, 2.5D);
        assertTrue(pushedAway(zombie));
        // Counted from the first push, the 3 runes' 200 active plus 120 cooldown ticks make 320:
        // after 319 ticks the next hit gets no push, and one more tick makes the 320th, after
        // which a push happens again.
        for (int i = 0; i < 319; i++) {
            server.tickServer();
        }
        assertEquals(false, pushedAway(zombie));
        server.tickServer();
        assertTrue(pushedAway(zombie));
    }
}
