/*
 * Checks the passive aura of books carried in the inventory. Within four ticks a zombie placed at
 * x 4.5 gets the first effect, while one at x 14.5 does not. With 3 or more books the near zombie
 * also gets a second effect at amplifier 0. After the player hits a zombie, the effects linger for
 * a time that grows with the book count. Every call to playerWithBooksAndZombie replaces the
 * shared server and player.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Carried Forbidden Relic Books slow monsters at full health nearby; from 3 books they weaken them too. */
class ForbiddenAuraTest {
    private MinecraftServer server;
    private ServerPlayer player;

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Places a zombie at the given x, at y 64 and z 0.5, in the player's current level; the tests
     * use x 4.5 for near and 14.5 for far.
     */
    private Zombie zombieAt(double x) {
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(x, 64.0D, 0.5D);
        player.m_9236_().m_7967_(zombie);
        return zombie;
    }

    private Zombie playerWithBooksAndZombie(int books) {
        server = new MinecraftServer(1L);
        player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // The whole book count goes into one stack, so the count the aura sees comes from the
        // stack size.
        player.m_150109_().m_36054_(new ItemStack(Moditems.FORBIDDEN_KEY.get(), books));
        return zombieAt(4.5D);
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }

    @Test
    void booksSlowNearbyMonstersAndFromThreeWeakenThem() {
        Zombie zombie = playerWithBooksAndZombie(1);
        Zombie far = zombieAt(14.5D);
        // Four ticks give the aura room to act; the assertions don't depend on which of those
        // ticks applies it.
        ticks(4);
        assertTrue(zombie.hasEffect(MobEffects.f_19597_));
        assertFalse(zombie.hasEffect(MobEffects.f_19613_));
        assertNull(far.m_21124_(MobEffects.f_19597_));

        zombie = playerWithBooksAndZombie(3);
        ticks(4);
        assertTrue(zombie.hasEffect(MobEffects.f_19597_));
        // Three books add the second effect at amplifier 0.
        assertEquals(0, zombie.m_21124_(MobEffects.f_19613_).m_19564_());
    }

    @Test
    void aHitMonsterKeepsTheDebuffsOnlyWhileItsLingerLasts() {
        Zombie zombie = playerWithBooksAndZombie(10);
        ticks(4);
        player.attack(zombie);
        ticks(100);
        // With 10 books the first effect survives 100 ticks after the hit, and the second effect
        // has reached amplifier 1.
        assertTrue(zombie.hasEffect(MobEffects.f_19597_), "10 books linger 180 ticks");
        assertEquals(1, zombie.m_21124_(MobEffects.f_19613_).m_19564_());

        zombie = playerWithBooksAndZombie(2);
        ticks(4);
        player.attack(zombie);
        ticks(100);
        // With 2 books the effects linger only 20 ticks, so 100 ticks after the hit the first
        // effect has gone.
        assertFalse(zombie.hasEffect(MobEffects.f_19597_), "2 books linger 20 ticks");
    }
}
