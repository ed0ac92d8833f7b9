/*
 * Checks that an inscribed Ancestral Book burns in Blocks.f_50084_ into quartz, or into a shard
 * for the locked level-0 book, while a blank book stays. tossIntoSoulFire drops the book from the
 * main hand, places the fire at the item's block and runs 20 ticks. drops then searches for the
 * result within 2 blocks of where the book was.
 */
package net.garravio.ancestralenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An inscribed Ancestral Book tossed into soul fire turns into quartz, or a shard for a crystal enchantment. */
class AncestralBookSoulFireHandlerTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    /** Tosses the book into soul fire at its landing spot and lets the server tick for a second. */
    private static ItemEntity tossIntoSoulFire(MinecraftServer server, ServerPlayer player, ItemStack book) {
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        ItemEntity tossed = player.drop(true);
        // The fire is placed where the tossed item is right after the drop, so the item sits in it
        // from the first tick.
        server.m_129783_().setBlock(tossed.m_20183_(), Blocks.f_50084_.m_49966_());
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        return tossed;
    }

    private static List<ItemEntity> drops(ServerLevel level, ItemEntity near, Item item) {
        // Searches a box grown 2 blocks around the book's block position and keeps only stacks of
        // the given item.
        return level.m_6443_(ItemEntity.class, new AABB(near.m_20183_()).m_82400_(2.0D), e -> e.m_32055_().m_150930_(item));
    }

    @Test
    void inscribedBooksBurnIntoQuartzOrAShard() {
        MinecraftServer server = new MinecraftServer(9L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemEntity sharpness = tossIntoSoulFire(server, player, AncestralBookItemTest.inscribed("minecraft:sharpness", 2, false));
        assertTrue(sharpness.m_213877_());
        List<ItemEntity> quartz = drops(server.m_129783_(), sharpness, Moditems.ANCESTRAL_QUARTZ.get());
        assertEquals(1, quartz.size());
        int count = quartz.get(0).m_32055_().m_41613_();
        // The test accepts either one or two quartz.
        assertTrue(count == 1 || count == 2);

        // Moves the player 20 blocks away, so the second toss lands apart from the first fire and
        // its quartz and the shard search does not mix the two.
        player.m_6021_(20.0D, 64.0D, 20.0D);
        ItemEntity mending = tossIntoSoulFire(server, player, AncestralBookItemTest.inscribed("minecraft:mending", 0, true));
        assertTrue(mending.m_213877_());
        assertEquals(1, drops(server.m_129783_(), mending, Moditems.ANCESTRAL_SHARD.get()).size());
    }

    @Test
    void aBlankBookStaysInTheFire() {
        MinecraftServer server = new MinecraftServer(9L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        ItemEntity blank = tossIntoSoulFire(server, player, new ItemStack(Moditems.ANCESTRAL_BOOK.get()));
        // A further 20 ticks, 40 in all, leave the blank book in place with no quartz.
        for (int i = 0; i < 20; i++) {
            server.tickServer();
        }
        assertFalse(blank.m_213877_());
        assertTrue(drops(server.m_129783_(), blank, Moditems.ANCESTRAL_QUARTZ.get()).isEmpty());
    }
}
