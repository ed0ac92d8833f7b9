/*
 * Places a grindstone block at 10, 64, 10 in a level of a new server, then offers that level two
 * experience orbs of value 7 through m_7967_. The first orb is at the centre of the grindstone's
 * block cell and must be refused with false. The second is two blocks east and must be accepted
 * with true. Exactly one orb must then be found in a box that covers both positions.
 */
package net.garravio.ancestralmechanics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.loading.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Experience orbs never appear at a grindstone. */
class CancelGrindStoneTest {
    @BeforeAll
    static void load() {
        ModLoader.load();
    }

    @Test
    void anOrbAtAGrindstoneIsCancelledAndOneElsewhereJoins() {
        ServerLevel level = new MinecraftServer(1L).m_129783_();
        BlockPos grindstone = new BlockPos(10, 64, 10);
        level.setBlock(grindstone, Blocks.GRINDSTONE.m_49966_());

        assertFalse(level.m_7967_(new ExperienceOrb(level, 10.5, 64.5, 10.5, 7)));
        assertTrue(level.m_7967_(new ExperienceOrb(level, 12.5, 64.5, 10.5, 7)));
        // The box runs from 0 to 20 across and 0 to 128 high, so both offered orbs fall inside it
        // and a count of 1 leaves room for the accepted orb only.
        assertEquals(1, level.m_6443_(ExperienceOrb.class, new AABB(0, 0, 0, 20, 128, 20), orb -> true).size());
    }
}
