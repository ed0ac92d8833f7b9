// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Containers {
    /** Spills every stack as an item entity at the block. */
    public static void m_19002_(Level level, BlockPos pos, Container container) {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack stack = container.m_8020_(slot);
            if (!stack.m_41619_()) {
                // The whole stack lands at the centre, while the game splits it and scatters the
                // pieces.
                level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack.m_41777_()));
            }
        }
    }
}
