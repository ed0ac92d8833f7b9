/*
 * Exercises the Sculk Chalice on a seeded server. With two shards in the inventory, one use
 * followed by 20 server ticks must consume exactly one shard and leave exactly one
 * StoredEnchantments entry whose lvl equals its enchantment's m_6586_ value. Without a shard, use
 * returns FAIL on both the server and a client player, the server player does not start using the
 * item, and the client's first message states the requirement.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Sculk Chalice takes an echo shard and stores one random enchantment at its maximum level. */
class SculkChaliceItemTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void aShardRevealsAMaxedEnchantment() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // Slot 8 is selected first, so setting the main hand puts the chalice there.
        player.m_150109_().selected = 8;
        ItemStack chalice = new ItemStack(Moditems.SCULK_CHALICE.get());
        player.m_21008_(InteractionHand.MAIN_HAND, chalice);
        player.m_150109_().m_36054_(new ItemStack(Items.f_220224_, 2));
        player.useItem(InteractionHand.MAIN_HAND);
        // Twenty ticks give a use that completes over time the chance to finish before anything is
        // checked.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        // Two shards went in and one must remain: one use costs exactly one shard.
        assertEquals(1, player.m_150109_().m_18947_(Items.f_220224_));
        // Type 10 is the NBT compound tag, so only compound entries of the list are read.
        ListTag stored = chalice.m_41783_().m_128437_("StoredEnchantments", 10);
        assertEquals(1, stored.size());
        CompoundTag entry = stored.m_128728_(0);
        Enchantment ench = ForgeRegistries.ENCHANTMENTS.getValue(new ResourceLocation(entry.m_128461_("id")));
        assertFalse(ench.m_6589_());
        assertEquals(ench.m_6586_(), entry.m_128451_("lvl"));
    }

    @Test
    void withoutAShardTheUseIsRefused() {
        MinecraftServer server = new MinecraftServer(7L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.SCULK_CHALICE.get()));
        // The player has no shard anywhere, so the use is refused outright and the player is not
        // left mid-use.
        assertEquals(InteractionResult.FAIL, player.useItem(InteractionHand.MAIN_HAND));
        assertFalse(player.isUsingItem());

        // The client side is checked separately because the refusal text is read from the client
        // player's messages; index 0 assumes it is the first message that player received.
        LocalPlayer client = new LocalPlayer(new ClientLevel(Level.f_46428_));
        client.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Moditems.SCULK_CHALICE.get()));
        assertEquals(InteractionResult.FAIL, client.useItem(InteractionHand.MAIN_HAND));
        assertEquals("Requires 1 Echo Shard", client.messages.get(0).getString());
    }
}
