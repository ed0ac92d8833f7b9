/*
 * Extends the shovel so that blocks which give way at once skip the parent's mining handling and
 * cost no durability, while every other block is handled by ShovelItem as usual.
 */
package net.garravio.ancestralcupid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class CupidShovelItem extends ShovelItem {
    public CupidShovelItem(Tier tier, float attackDamageModifier, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeed, properties);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Instantly breakable blocks cost no durability
        if (miner instanceof Player player) {
            // For a player the check uses m_60625_, which takes the player into account; any value
            // of 1.0 or more counts as instant.
            if (state.m_60625_(player, level, pos) >= 1.0F)
                return true;
        } else {
            // Other miners use the block's own m_60800_ value, and only exactly 0.0 counts; a
            // value of 0.5 would still reach the parent.
            if (state.m_60800_(level, pos) == 0.0F)
                return true;
        }

        return super.m_6813_(stack, level, state, pos, miner);
    }
}
