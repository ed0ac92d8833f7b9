/*
 * Entities are spawned along the x axis at known distances, the player attacks one, and health
 * lost (max minus current) is compared across them. One test covers mob kin and a projectile hit,
 * the other a player as target.
 */
package net.garravio.ancestralcupid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Cupid Sword hit mirrors its damage onto the target's kin within 10 blocks, one link deep. */
class CupidSwordTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Creates the entity, puts it at (x, 64, 0.5) with m_6034_ and adds it with m_7967_; only x
     * varies between calls.
     */
    private static <T extends LivingEntity> T at(ServerLevel level, EntityType<T> type, double x) {
        T entity = type.m_20615_(level);
        entity.m_6034_(x, 64, 0.5);
        level.m_7967_(entity);
        return entity;
    }

    @Test
    void aMeleeHitHurtsSameTypeMobsNearTheTargetWithoutChaining() {
        MinecraftServer server = new MinecraftServer(43L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.CUPID_SWORD.get()));
        // Measured from the target at x 3: kin is 7 away, kinOfKin is 15 away but 8 from kin, and
        // the skeleton is 1 away but of another type. Only kin should be hurt.
        Zombie target = at(level, EntityType.f_20501_, 3);
        Zombie kin = at(level, EntityType.f_20501_, 10);
        Zombie kinOfKin = at(level, EntityType.f_20501_, 18);
        Skeleton other = at(level, EntityType.f_20524_, 4);

        player.attack(target);
        float dealt = target.m_21233_() - target.m_21223_();
        assertEquals(2.0F, dealt);
        assertEquals(dealt, kin.m_21233_() - kin.m_21223_());
        assertEquals(kinOfKin.m_21233_(), kinOfKin.m_21223_());
        assertEquals(other.m_21233_(), other.m_21223_());

        // A 3.0F arrow hit on the target leaves kin's loss at the earlier 2.0F, so only melee hits
        // mirror.
        Arrow arrow = EntityType.ARROW.m_20615_(level);
        target.m_6469_(level.damageSources().arrow(arrow, player), 3.0F);
        assertEquals(dealt, kin.m_21233_() - kin.m_21223_());
    }

    @Test
    void hittingAPlayerDoesNotMirrorOntoTheWielder() {
        MinecraftServer server = new MinecraftServer(44L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.CUPID_SWORD.get()));
        ServerPlayer target = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        target.m_6034_(3, 64, 0.5);

        player.attack(target);
        // The wielder is also a player, so of the same type as the target, yet keeps full health.
        assertEquals(2.0F, target.m_21233_() - target.m_21223_());
        assertEquals(player.m_21233_(), player.m_21223_());
    }
}
