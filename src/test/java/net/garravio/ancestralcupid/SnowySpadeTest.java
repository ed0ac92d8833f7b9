/*
 * Checks the Snowy Spade's kill effect in a live server. A kill by the player holding it summons
 * one snow golem, the bystander zombie's m_5448_ becomes that golem, and the spade takes one point
 * of wear and goes on cooldown. A second kill during the cooldown adds nothing, and the golem is
 * removed exactly 280 ticks after the summon. Zombies are spawned through zombieAt and golems are
 * found by searching AREA.
 */
package net.garravio.ancestralcupid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A Snowy Spade kill calls up a short-lived snow golem that draws the nearby monsters. */
class SnowySpadeTest {
    /**
     * Reaches 32 blocks each way in x and z, well past both killed zombies and the bystander at x
     * 3 to 8, so a golem summoned near the kill is found.
     */
    private static final AABB AREA = new AABB(-32, 0, -32, 32, 200, 32);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static Zombie zombieAt(ServerLevel level, double x) {
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        zombie.m_6034_(x, 64, 0.5);
        level.m_7967_(zombie);
        return zombie;
    }

    @Test
    void aKillSummonsOneTauntingGolemThatMeltsAfter280Ticks() {
        MinecraftServer server = new MinecraftServer(59L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack spade = new ItemStack(Moditems.SNOWY_SPADE.get());
        player.m_150109_().m_6836_(0, spade);
        Zombie bystander = zombieAt(level, 8);
        // The bystander runs for 120 ticks with no golem present, so it is already live in the
        // level when the first kill happens.
        for (int i = 0; i < 120; i++) {
            server.tickServer();
        }

        // 100 damage from the player's m_269075_ source kills the zombie at x 3 in one hit.
        zombieAt(level, 3).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        List<SnowGolem> golems = level.m_6443_(SnowGolem.class, AREA, g -> true);
        assertEquals(1, golems.size());
        SnowGolem golem = golems.get(0);
        assertNotNull(golem.m_21124_(MobEffects.f_19607_));
        assertEquals(golem, bystander.m_5448_());
        assertEquals(1, spade.m_41773_());
        assertTrue(player.m_36335_().m_41519_(Moditems.SNOWY_SPADE.get()));

        // A second kill while the cooldown holds leaves one golem and no extra wear.
        zombieAt(level, 4).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        assertEquals(1, level.m_6443_(SnowGolem.class, AREA, g -> true).size());
        assertEquals(1, spade.m_41773_());

        // No ticks run between the summon and this loop, so 279 ticks leave the golem present and
        // the next tick, the 280th, removes it.
        for (int i = 0; i < 279; i++) {
            server.tickServer();
        }
        assertFalse(golem.m_213877_());
        server.tickServer();
        assertTrue(golem.m_213877_());
    }
}
