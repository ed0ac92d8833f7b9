/*
 * Tests the Common Ritual Chalice. Placed in the inventory, it stores a blessing effect id in its
 * tag on the first tick and keeps it, and each mob kill by the holder grants that effect.
 * blessingOf reads the stored id back through the effect registry. DreadChaliceTest.zombieAt
 * supplies victims at chosen x positions.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Common Ritual Chalice rolls its blessing once in the inventory and grants it on each mob kill. */
class CommonChaliceTest {
    /**
     * The nine effects a roll may land on; the test checks only membership, not the odds.
     */
    private static final List<MobEffect> BLESSINGS = List.of(MobEffects.f_19596_, MobEffects.f_19600_, MobEffects.f_19607_,
            MobEffects.f_19605_, MobEffects.f_19618_, MobEffects.f_19611_, MobEffects.f_19591_, MobEffects.f_19606_, MobEffects.f_19619_);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static MobEffect blessingOf(ItemStack chalice) {
        // Turns the stored id string into a ResourceLocation and looks the effect up in the
        // registry.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(chalice.m_41783_().m_128461_(CommonChaliceItem.TAG_BLESSING_EFFECT)));
    }

    @Test
    void aMobKillGrantsTheBlessingAndGlowingAlsoOutlinesMobsWithin24() {
        MinecraftServer server = new MinecraftServer(5L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack chalice = new ItemStack(Moditems.COMMON_CHALICE.get());
        player.m_150109_().m_6836_(1, chalice);
        server.tickServer();
        MobEffect rolled = blessingOf(chalice);
        // A second tick leaves the roll unchanged, so the blessing is chosen once.
        server.tickServer();
        assertEquals(rolled, blessingOf(chalice));
        assertTrue(BLESSINGS.contains(rolled));

        // A kill credited to the player, 3 blocks out; the grant then reads amplifier 1 and 160
        // ticks.
        DreadChaliceTest.zombieAt(level, 3).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        MobEffectInstance granted = player.m_21124_(rolled);
        assertEquals(1, granted.m_19564_());
        assertEquals(160, granted.m_19557_());

        // Rerolls with fresh chalices, up to 300 times, until the blessing is the effect the test
        // name calls Glowing.
        for (int i = 0; i < 300 && blessingOf(chalice) != MobEffects.f_19619_; i++) {
            chalice = new ItemStack(Moditems.COMMON_CHALICE.get());
            player.m_150109_().m_6836_(1, chalice);
            server.tickServer();
        }
        // Cleared first, so the next assertion shows that the kill granted it anew.
        player.m_21195_(MobEffects.f_19619_);
        // One zombie at x 20, inside the 24 of the test name, and one at x 40, outside it.
        Zombie near = DreadChaliceTest.zombieAt(level, 20);
        Zombie far = DreadChaliceTest.zombieAt(level, 40);
        DreadChaliceTest.zombieAt(level, 3).m_6469_(level.damageSources().m_269075_(player), 100.0F);
        assertNotNull(player.m_21124_(MobEffects.f_19619_));
        // The near zombie gets the effect for the same 160 ticks; the far one gets none.
        assertEquals(160, near.m_21124_(MobEffects.f_19619_).m_19557_());
        assertNull(far.m_21124_(MobEffects.f_19619_));
    }
}
