/*
 * Tests the Nightmare Chalice held in hotbar slot 0, where one server tick gives a fresh chalice a
 * blessing stored under TAG_BLESSING_EFFECT. The tests then read the effects on the holder and on
 * nearby mobs. A reroll is a held use expected to take 4 Nightmare Ash at its end. It is refused
 * up front, on server and client alike, when the ash or a known blessing is missing. The last test
 * follows the absorption blessing, which is expected to be refreshed only while the shield is
 * whole.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Nightmare Chalice keeps its blessing on the holder and rerolls it for 4 Nightmare Ash. */
class NightmareChaliceTest {
    /**
     * The three effects the first test does not expect as a plain amplifier-2 effect on the
     * holder; f_19619_ is checked on its own branch.
     */
    private static final List<MobEffect> SPECIAL = List.of(MobEffects.f_19619_, MobEffects.f_19618_, MobEffects.f_19617_);

    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    private static MobEffect blessingOf(ItemStack chalice) {
        // Looks the stored id up in the effect registry; the stack must already have a tag, or the
        // read fails on null.
        return ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(chalice.m_41783_().m_128461_(NightmareChaliceItem.TAG_BLESSING_EFFECT)));
    }

    private static ItemStack ash(int count) {
        return new ItemStack(Moditems.NIGHTMARE_ASH.get(), count);
    }

    private static String lastMessage(ServerPlayer player) {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    private static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    @Test
    void theBlessingStaysOnTheHolderOrOutlinesMobsAndFourAshRerollIt() {
        MinecraftServer server = new MinecraftServer(13L);
        ServerLevel level = server.m_129783_();
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        Zombie near = EntityType.f_20501_.m_20615_(level);
        // near sits at x 50 and far at x 70; the f_19619_ case expects only near to be marked.
        near.m_6034_(50, 64, 0);
        level.m_7967_(near);
        Zombie far = EntityType.f_20501_.m_20615_(level);
        far.m_6034_(70, 64, 0);
        level.m_7967_(far);

        ItemStack chalice = ItemStack.f_41583_;
        boolean heldSeen = false;
        boolean glowSeen = false;
        // Each pass installs a brand-new chalice, so one tick rolls a new blessing. It tries up to
        // 300 times until both the f_19619_ blessing and a plain held one have been seen.
        for (int i = 0; i < 300 && !(heldSeen && glowSeen); i++) {
            chalice = new ItemStack(Moditems.NIGHTMARE_CHALICE.get());
            player.m_150109_().m_6836_(0, chalice);
            server.tickServer();
            MobEffect blessing = blessingOf(chalice);
            // This blessing goes on the nearer zombie only, never on the farther one or the
            // holder.
            if (blessing == MobEffects.f_19619_) {
                glowSeen = true;
                assertNotNull(near.m_21124_(MobEffects.f_19619_));
                assertNull(far.m_21124_(MobEffects.f_19619_));
                assertNull(player.m_21124_(MobEffects.f_19619_));
            } else if (!SPECIAL.contains(blessing)) {
                heldSeen = true;
                // Any other blessing outside SPECIAL is on the holder with m_19564_ equal to 2.
                assertEquals(2, player.m_21124_(blessing).m_19564_());
            }
        }
        assertTrue(heldSeen && glowSeen);

        MobEffect before = blessingOf(chalice);
        // Six ash in slot 5; a finished reroll takes 4 and leaves the 2 checked below.
        player.m_150109_().m_6836_(5, ash(6));
        player.useItem(InteractionHand.MAIN_HAND);
        // 40 ticks let the held use run to its end, where the reroll happens.
        tick(server, 40);
        assertNotEquals(before, blessingOf(chalice));
        assertEquals(2, player.m_150109_().m_18947_(Moditems.NIGHTMARE_ASH.get()));
        assertTrue(lastMessage(player).startsWith("The chalice twists into... "));
        tick(server, 20);
        // After 20 more ticks, the server-side stack must no longer carry the burst key.
        assertFalse(chalice.m_41783_().m_128441_("nightmare_chalice_burst_particle"), "the server's copy drops the burst");
    }

    @Test
    void aRerollIsRefusedWithoutABlessingOrFourAsh() {
        MinecraftServer server = new MinecraftServer(17L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack chalice = new ItemStack(Moditems.NIGHTMARE_CHALICE.get());
        player.m_150109_().m_6836_(0, chalice);
        // Three ash, one short of the price.
        player.m_150109_().m_6836_(5, ash(3));
        server.tickServer();
        MobEffect blessing = blessingOf(chalice);

        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("You need 4 Nightmare Ash to reroll the chalice.", lastMessage(player));
        assertFalse(player.isUsingItem());
        // A client-side player, given a copy of the chalice and the same ash counts, must refuse
        // with 3 and start the use with 4, just as the server does.
        LocalPlayer client = new LocalPlayer(new ClientLevel(Level.f_46428_));
        client.m_150109_().m_6836_(0, chalice.m_41777_());
        client.m_150109_().m_6836_(5, ash(3));
        client.useItem(InteractionHand.MAIN_HAND);
        assertFalse(client.isUsingItem(), "the client does not start what the server refuses");
        client.m_150109_().m_6836_(5, ash(4));
        client.useItem(InteractionHand.MAIN_HAND);
        assertTrue(client.isUsingItem());

        // Four ash starts the use, but taking one away 10 ticks in leaves 3 when it ends. The
        // reroll then fails, keeps all 3 ash and leaves the old blessing.
        player.m_150109_().m_6836_(5, ash(4));
        player.useItem(InteractionHand.MAIN_HAND);
        tick(server, 10);
        player.m_150109_().m_8020_(5).m_41774_(1);
        tick(server, 30);
        assertEquals("4 Nightmare Ash were not found.", lastMessage(player));
        assertEquals(3, player.m_150109_().m_18947_(Moditems.NIGHTMARE_ASH.get()), "the ash held is kept");
        assertEquals(blessing, blessingOf(chalice));

        ItemStack stale = new ItemStack(Moditems.NIGHTMARE_CHALICE.get());
        // An id with no registered effect counts as no blessing, so the use is refused even with 4
        // ash.
        stale.m_41784_().m_128359_(NightmareChaliceItem.TAG_BLESSING_EFFECT, "ancestralenchants:forgotten");
        player.m_150109_().m_6836_(0, stale);
        player.m_150109_().m_6836_(5, ash(4));
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals("The chalice has no blessing to reroll.", lastMessage(player));
        assertFalse(player.isUsingItem());
    }

    @Test
    void aFullAbsorptionShieldIsRefreshedBeforeItRunsOutAndAHitOneIsNot() {
        MinecraftServer server = new MinecraftServer(19L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemStack chalice = new ItemStack(Moditems.NIGHTMARE_CHALICE.get());
        // Stores absorption directly, so this test does not depend on the random roll.
        chalice.m_41784_().m_128359_(NightmareChaliceItem.TAG_BLESSING_EFFECT, "minecraft:absorption");
        player.m_150109_().m_6836_(0, chalice);

        tick(server, 200);
        assertEquals(12.0F, player.m_6103_(), "absorption III shields 12");
        assertTrue(player.m_21124_(MobEffects.f_19617_).m_19557_() > 40, "refreshed at 40 ticks left");

        // A hit of 2 comes out of the shield, 12 down to 10, and health stays at 20.
        player.m_6469_(player.m_269291_().generic(), 2.0F);
        assertEquals(10.0F, player.m_6103_());
        assertEquals(20.0F, player.m_21223_());
        // Ticks until 20 would remain of the current duration, which is at or below 40 unless
        // something refreshed the effect in between.
        tick(server, player.m_21124_(MobEffects.f_19617_).m_19557_() - 20);
        assertTrue(player.m_21124_(MobEffects.f_19617_).m_19557_() <= 40, "a hit shield runs down");
    }
}
