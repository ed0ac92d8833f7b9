/*
 * Checks the Inscryption Horn's return-damage window end to end. The single helper plays out one
 * exchange on a new server, and each test reads the zombie's health afterwards. A zombie at full
 * 20 health ends on 18 after the player's plain strike of 2. It ends on 14 when the 4 it dealt is
 * also returned, so each expected value shows which case happened.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Inscryption Horns mark whoever hurts the player; hitting the marked foe in time returns the damage. */
class InscryptionHornTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** The zombie's health after: it hits the player for 4, the server ticks, the player strikes it once (2). */
    private static float strikeBackAfter(int horns, int ticks, boolean playerDiesFirst) {
        // Each call builds its own server and player, so marks from an earlier exchange are not
        // present.
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_36054_(new ItemStack(Moditems.INSCRYPTION_HORN.get(), horns));
        Zombie zombie = EntityType.f_20501_.m_20615_(player.m_9236_());
        zombie.m_6034_(2.5D, 64.0D, 0.5D);
        player.m_9236_().m_7967_(zombie);
        player.m_6469_(player.m_269291_().m_269333_(zombie), 4.0F);
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
        if (playerDiesFirst) {
            // 100 damage is far above a fresh player's health, so this branch tests what happens
            // to the marks when the player dies.
            player.m_6469_(player.m_269291_().generic(), 100.0F);
        }
        player.attack(zombie);
        return zombie.m_21223_();
    }

    @Test
    void strikingTheMarkedAttackerInTimeReturnsItsDamage() {
        // 59 ticks with one horn is still inside the 60-tick window, so 20 - 2 - 4 = 14.
        assertEquals(14.0F, strikeBackAfter(1, 59, false));
    }

    @Test
    void theWindowGrowsPerHornExpiresAndDiesWithThePlayer() {
        assertEquals(18.0F, strikeBackAfter(1, 60, false), "one horn: 60 ticks");
        // Two horns widen the window to 100 ticks: 99 ticks still returns the damage and 100 does
        // not.
        assertEquals(14.0F, strikeBackAfter(2, 99, false), "two horns: 100 ticks");
        assertEquals(18.0F, strikeBackAfter(2, 100, false));
        // Ten ticks would be well inside the two-horn window, so only the player's death explains
        // the plain 18.
        assertEquals(18.0F, strikeBackAfter(2, 10, true), "death clears the marks");
    }
}
