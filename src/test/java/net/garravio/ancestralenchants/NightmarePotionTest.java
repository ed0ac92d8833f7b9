/*
 * Every test calls drink first, which builds a new server and player, puts the potion in the main
 * hand and runs the use cycle. The other helpers read the server and player fields that drink
 * sets, so they work only after it. The helpers then advance ticks, spawn a zombie in the player's
 * level, or test knockback by zeroing motion and applying a push. The assertions check the hand
 * stack, the knockback attribute, hit damage and when the effect ends.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Nightmare Potion, drunk through the use cycle, stops knockback and adds max-health damage to every fifth hit. */
class NightmarePotionTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private void drink() {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.NIGHTMARE_POTION.get()));
        player.useItem(InteractionHand.MAIN_HAND);
        // 32 ticks is the vanilla drinking time, so the potion counts as drunk before any
        // assertion runs.
        ticks(32);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    private Zombie zombie() {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    private boolean knockedBack() {
        // Motion is zeroed first, so any nonzero length after the push can only come from that
        // push.
        player.m_20334_(0.0D, 0.0D, 0.0D);
        player.m_147240_(1.0D, 1.0D, 0.0D);
        return player.getDeltaMovement().lengthSqr() > 0.0D;
    }

    @Test
    void drinkingStopsKnockbackAndEveryFifthHitAddsSevenPercent() {
        drink();
        assertEquals(1, player.m_21205_().m_41773_());
        assertEquals(1.0D, player.m_21051_(Attributes.f_22278_).m_22115_());
        assertFalse(knockedBack());
        Zombie zombie = zombie();
        for (int i = 0; i < 4; i++) {
            // Zeroing this field before each swing, as the rune test's strike helper does, lets
            // every one of the hits register.
            zombie.f_19802_ = 0;
            player.attack(zombie);
        }
        // Four hits take 8 from the zombie's 20, 2 each, leaving 12. None of them is a fifth hit,
        // so no bonus applies yet.
        assertEquals(12.0F, zombie.m_21223_());
        zombie.f_19802_ = 0;
        player.attack(zombie);
        // The fifth hit deals its usual 2 plus 7% of 20 max health, which is 1.4, leaving 8.6. The
        // delta absorbs float rounding.
        assertEquals(12.0F - 2.0F - 1.4F, zombie.m_21223_(), 1.0E-4F);
    }

    @Test
    void endsAfter600TicksWithoutAHitOrAtTheEndTime() {
        drink();
        // After 600 idle ticks the effect still holds; the 601st tick is the one that ends it.
        ticks(600);
        assertFalse(knockedBack());
        ticks(1);
        assertTrue(knockedBack());
        assertEquals(0.0D, player.m_21051_(Attributes.f_22278_).m_22115_());

        // drink replaces the server and player, so this half starts fresh.
        drink();
        Zombie zombie = zombie();
        for (int i = 0; i < 1799; i++) {
            // Hits at i = 0, 500, 1000 and 1500 keep every gap under 600 ticks, so the idle limit
            // never fires. The last hit is 299 ticks before the loop ends, so only the end time
            // can stop the effect on the next tick.
            if (i % 500 == 0) {
                player.attack(zombie);
            }
            server.tickServer();
        }
        assertFalse(knockedBack());
        ticks(1);
        assertTrue(knockedBack());
    }
}
