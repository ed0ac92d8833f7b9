// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
    default int m_18947_(Item item) {
        int count = 0;
        for (int slot = 0; slot < m_6643_(); slot++) {
            ItemStack stack = m_8020_(slot);
            if (stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    /** Still in place and within 8 blocks of the player. */
    static boolean m_272074_(BlockEntity blockEntity, Player player) {
        var pos = blockEntity.getBlockPos();
        return blockEntity.getLevel() != null && blockEntity.getLevel().m_7702_(pos) == blockEntity
                && player.m_20182_().m_82546_(new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D)).lengthSqr() <= 64.0D;
    }

    void m_6596_();

    int m_6643_();

    void m_6836_(int slot, ItemStack stack);

    default int m_6893_() {
        return 64;
    }

    ItemStack m_8020_(int slot);
}
