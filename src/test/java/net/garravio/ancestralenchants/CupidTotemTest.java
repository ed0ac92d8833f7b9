/*
 * Checks the Cupid Totem on a lethal hit. Held in either hand, it leaves the player alive at 1
 * health with a set of effects and puts the item on cooldown, and the held stack still counts one.
 * While the cooldown runs, a second lethal hit kills.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cupid Totem cheats death once per cooldown and stays in the hand. */
class CupidTotemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /**
     * Checks the amplifier and remaining duration of an effect the player must have.
     */
    private static void assertEffect(ServerPlayer player, MobEffect effect, int amplifier, int duration) {
        MobEffectInstance instance = player.m_21124_(effect);
        assertEquals(amplifier, instance.m_19564_());
        assertEquals(duration, instance.m_19557_());
    }

    @Test
    void aLethalHitIsCheatedWithBuffsAndACooldown() {
        ServerPlayer player = new MinecraftServer(1L).m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack totem = new ItemStack(Moditems.CUPID_TOTEM.get());
        player.m_21008_(InteractionHand.MAIN_HAND, totem);
        // Applied beforehand so the test can show that the save clears it.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400));

        // A hit the test treats as lethal, so only the totem keeps the player alive.
        player.m_6469_(player.m_9236_().damageSources().m_269425_(), 50.0F);

        assertEquals(1.0F, player.m_21223_());
        assertFalse(player.isDead());
        assertFalse(player.hasEffect(MobEffects.f_19613_));
        assertEffect(player, MobEffects.f_19605_, 1, 900);
        assertEffect(player, MobEffects.f_19617_, 1, 100);
        assertEffect(player, MobEffects.f_19607_, 0, 800);
        // The cooldown is kept per item, so the check takes the totem's item, not the stack.
        assertTrue(player.m_36335_().m_41519_(totem.m_41720_()));
        // The held stack still counts one: the totem is not used up.
        assertEquals(1, player.m_21205_().m_41613_());
    }

    @Test
    void onCooldownThePlayerDies() {
        MinecraftServer server = new MinecraftServer(1L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // Off hand this time, showing the totem works from either hand.
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(Moditems.CUPID_TOTEM.get()));
        player.m_6469_(player.m_9236_().damageSources().m_269425_(), 50.0F);
        // The second hit comes 599 ticks after the first save, still inside the cooldown the test
        // name relies on.
        for (int tick = 0; tick < 599; tick++) {
            server.tickServer();
        }

        player.m_6469_(player.m_9236_().damageSources().m_269425_(), 50.0F);

        assertTrue(player.isDead());
    }
}
