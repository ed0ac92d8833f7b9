/*
 * Checks how the Cupid Pickaxe and Cupid Shovel wear when they break blocks. Each test builds its
 * own server and player, puts the tool in inventory slot 0, and breaks blocks at one fixed
 * position through wearAfterBreaking, which reports how much the held stack's m_41773_ value grew.
 * The tags added in load decide which vanilla blocks count as ores or shovel blocks, so they must
 * be in place before any test runs.
 */
package net.garravio.ancestralcupid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import net.garravio.abblocks.ModBlocks;
import net.garravio.ancestralenchants.Moditems;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.loading.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Cupid Pickaxe breaks deepslate at once and wears only on ores; the Cupid Shovel never wears on instant breaks. */
class CupidToolsTest {
    /**
     * Every break reuses this spot. wearAfterBreaking checks that each break leaves it empty, so
     * the next setBlock starts from a cleared position.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 0);

    @BeforeAll
    static void load() {
        ModLoader.load();
        ForgeRegistry<Block> blocks = (ForgeRegistry<Block>) ForgeRegistries.BLOCKS;
        // Without these tags IRON_ORE would not count as an ore and SNOW not as shovel-mineable,
        // and the expected wear of 1 and 0 below would not hold.
        blocks.tag(Tags.Blocks.ORES).add(Blocks.IRON_ORE);
        blocks.tag(BlockTags.MINEABLE_WITH_SHOVEL).add(Blocks.SNOW);
    }

    /**
     * Places the block, breaks it as the player and returns the rise in m_41773_ of the stack from
     * m_21205_; e.g. a reading of 5 before and 6 after gives 1. Fails the test if the break is
     * refused or the spot is not left m_60795_.
     */
    private static int wearAfterBreaking(ServerPlayer player, Block block) {
        ServerLevel level = player.m_284548_();
        level.setBlock(POS, block.m_49966_());
        int before = player.m_21205_().m_41773_();
        assertTrue(player.breakBlock(POS));
        assertTrue(level.m_8055_(POS).m_60795_());
        return player.m_21205_().m_41773_() - before;
    }

    @Test
    void thePickaxeBreaksDeepslateAtOnceAndWearsOnlyOnOres() {
        MinecraftServer server = new MinecraftServer(47L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        // wearAfterBreaking reads the wear through m_21205_, so the test relies on slot 0 being
        // the stack that method returns.
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.CUPID_PICKAXE.get()));
        // The test reads a value of at least 1.0F as breaking at once.
        assertTrue(Blocks.f_152550_.m_49966_().m_60625_(player, player.m_284548_(), POS) >= 1.0F);
        // The mod's own ore is named "Deepslate Cupid Ore": full speed too.
        assertEquals(1000f, player.m_21205_().m_41720_().m_8102_(player.m_21205_(), ModBlocks.CUPID_ORE.get().m_49966_()));
        // No wear on Blocks.f_152550_, one point on each ore.
        assertEquals(0, wearAfterBreaking(player, Blocks.f_152550_));
        assertEquals(1, wearAfterBreaking(player, ModBlocks.CUPID_ORE.get()));
        // IRON_ORE counts as an ore only through the tag added in load.
        assertEquals(1, wearAfterBreaking(player, Blocks.IRON_ORE));
    }

    @Test
    void theShovelWearsOnlyOnBlocksItCannotBreakAtOnce() {
        MinecraftServer server = new MinecraftServer(53L);
        ServerPlayer player = server.m_6846_().placeNewPlayer(UUID.randomUUID());
        player.m_150109_().m_6836_(0, new ItemStack(Moditems.CUPID_SHOVEL.get()));
        // SNOW is shovel-mineable through the tag added in load and costs no wear;
        // Blocks.f_152550_ costs one point.
        assertEquals(0, wearAfterBreaking(player, Blocks.SNOW));
        assertEquals(1, wearAfterBreaking(player, Blocks.f_152550_));
    }
}
