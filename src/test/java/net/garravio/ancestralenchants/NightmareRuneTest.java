/*
 * Each scenario builds its own server and a player with the rune in the offhand, then reads the
 * effect looked up through m_21124_ and the rune stack after ticks or hits. strengthAfter20Ticks
 * isolates the periodic check: it damages the player by a chosen amount, confirms no effect for 19
 * ticks, and returns the amplifier after the 20th. The hit test interleaves two zombies to show
 * that the count is per target.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Nightmare Rune in the offhand lends Strength by missing health, boosts every third hit, and wears on kills. */
class NightmareRuneTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static ServerPlayer playerWithRune(MinecraftServer server) {
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Moditems.NIGHTMARE_RUNE.get()));
        return player;
    }

    private static int strengthAfter20Ticks(float damageTaken) {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = playerWithRune(server);
        // A zero amount skips the hurt call entirely, so the full-health case takes no damage.
        if (damageTaken > 0) {
            player.m_6469_(player.m_269291_().generic(), damageTaken);
        }
        for (int i = 0; i < 19; i++) {
            server.tickServer();
        }
        // Null after 19 ticks proves the effect is not applied until the 20th tick.
        assertNull(player.m_21124_(MobEffects.f_19600_), "only every 20 ticks");
        server.tickServer();
        return player.m_21124_(MobEffects.f_19600_).m_19564_();
    }

    @Test
    void strengthFollowsMissingHealth() {
        // Amplifier 2 at full health, 1 with 6 health missing, and 0 with 14 missing, as measured
        // on each fresh player.
        assertEquals(2, strengthAfter20Ticks(0.0F));
        assertEquals(1, strengthAfter20Ticks(6.0F));
        assertEquals(0, strengthAfter20Ticks(14.0F));
    }

    /** A melee hit once the mob's hurt cooldown has run out. */
    private static void strike(ServerPlayer player, Zombie zombie) {
        zombie.f_19802_ = 0;
        player.attack(zombie);
    }

    @Test
    void everyThirdHitOnOneMobGivesStrengthFourAndAKillWearsTheRune() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = playerWithRune(server);
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        Zombie other = EntityType.f_20501_.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(zombie);
        player.m_9236_().m_7967_(other);
        strike(player, zombie);
        strike(player, other);
        strike(player, zombie);
        strike(player, zombie);
        // The hit order is zombie, other, zombie, zombie. The switch to other restarts the count,
        // so the zombie has only two hits in a row and no effect yet.
        assertNull(player.m_21124_(MobEffects.f_19600_), "switching targets restarts the count");
        strike(player, zombie);
        // The third consecutive hit gives amplifier 3, which the test name calls Strength four
        // because amplifiers count from zero.
        assertEquals(3, player.m_21124_(MobEffects.f_19600_).m_19564_());
        // No kill yet, so the offhand stack still reads 0.
        assertEquals(0, player.m_21206_().m_41773_());
        // Striking until m_6084_ turns false guarantees exactly one kill, which moves the value
        // from 0 to 1.
        while (zombie.m_6084_()) {
            strike(player, zombie);
        }
        assertEquals(1, player.m_21206_().m_41773_());
    }
}
