/*
 * Sets up a player carrying some number of Nightmare Arrows, zombies in a line along the x axis
 * and a projectile hit, then reads health to see which mobs the chain reached. playerWithArrows
 * replaces the player and level fields and must run first, since zombieAt and shoot both use them.
 * An arrow hit takes 6 from each zombie it reaches and a firework burst takes 7; a zombie left at
 * 20 was skipped.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A player's arrow or firework hit also strikes the nearest other mobs, one per Nightmare Arrow carried. */
class NightmareArrowTest {
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private void playerWithArrows(int arrows) {
        player = new MinecraftServer(1L).m_6846_().placeNewPlayer(UUID.randomUUID());
        level = player.m_284548_();
        // Zero arrows leaves the inventory untouched, giving the no-chain baseline.
        if (arrows > 0) {
            player.m_150109_().m_36054_(new ItemStack(Moditems.NIGHTMARE_ARROW.get(), arrows));
        }
    }

    private Zombie zombieAt(double x) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(x, 64.0D, 0.5D);
        level.m_7967_(zombie);
        return zombie;
    }

    private void shoot(Entity owner, LivingEntity target) {
        Arrow arrow = EntityType.ARROW.m_20615_(level);
        arrow.setOwner(owner);
        // Every shot is set up the same way, so each direct hit in these tests costs the same 6.
        arrow.m_20334_(3.0D, 0.0D, 0.0D);
        level.m_7967_(arrow);
        target.f_19802_ = 0;
        // The arrow is made to hit the target directly rather than fly, so no ticks are needed.
        arrow.hitEntity(target);
    }

    @Test
    void anArrowHitChainsToTheNearestMobsOnePerArrowCarried() {
        playerWithArrows(2);
        // The others sit 3, 7 and 10 blocks from the zombie that is hit. With two arrows carried,
        // only near and middle take the chained 6, and far stays at 20.
        Zombie hit = zombieAt(10.5D);
        Zombie near = zombieAt(13.5D);
        Zombie middle = zombieAt(17.5D);
        Zombie far = zombieAt(20.5D);
        // A second player stands 1 block from the hit zombie, nearer than any zombie, yet must
        // keep full health.
        ServerPlayer bystander = player.f_8924_.m_6846_().placeNewPlayer(UUID.randomUUID());
        bystander.m_6034_(11.5D, 64.0D, 0.5D);
        shoot(player, hit);
        assertEquals(14.0F, hit.m_21223_());
        assertEquals(14.0F, near.m_21223_());
        assertEquals(14.0F, middle.m_21223_());
        assertEquals(20.0F, far.m_21223_());
        assertEquals(20.0F, bystander.m_21223_());
    }

    @Test
    void aFireworkBurstChainsToo() {
        playerWithArrows(1);
        Zombie hit = zombieAt(30.5D);
        // The other zombie is 10 blocks away, as far as the skipped one in the arrow test, and is
        // still reached with one arrow carried.
        Zombie other = zombieAt(40.5D);
        FireworkRocketEntity rocket = EntityType.FIREWORK_ROCKET.m_20615_(level);
        rocket.setOwner(player);
        rocket.m_6034_(30.5D, 64.0D, 0.5D);
        level.m_7967_(rocket);
        rocket.explode();
        assertEquals(13.0F, hit.m_21223_());
        assertEquals(13.0F, other.m_21223_());
    }

    @Test
    void noChainWithoutArrowsOrForAMobsArrowOrAMeleeHit() {
        // One zombie takes three hits that must not chain: the player's arrow with none carried, a
        // mob-owned arrow after three are added, and a melee strike. 20 - 6 - 6 - 2 leaves 6.
        playerWithArrows(0);
        Zombie hit = zombieAt(10.5D);
        Zombie near = zombieAt(12.5D);
        shoot(player, hit);
        player.m_150109_().m_36054_(new ItemStack(Moditems.NIGHTMARE_ARROW.get(), 3));
        // The owner here is a newly made f_20524_ entity that is never added to the level.
        shoot(EntityType.f_20524_.m_20615_(level), hit);
        hit.f_19802_ = 0;
        player.attack(hit);
        assertEquals(20.0F, near.m_21223_());
        assertEquals(20.0F - 6.0F - 6.0F - 2.0F, hit.m_21223_());
    }
}
