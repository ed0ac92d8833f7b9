/*
 * Extends the pickaxe so that one block (Blocks.f_152550_) and any block whose name contains
 * "deepslate" break at a fixed speed of 1000, only ores go through the parent's mining handling,
 * and the tooltip gains a "Slate Breaker I" line. Each override either returns early or defers to
 * PickaxeItem.
 */
package net.garravio.ancestralcupid;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.Tags;
import net.garravio.abblocks.ModBlocks;

public class CupidPickaxeItem extends PickaxeItem {
    public CupidPickaxeItem(Tier tier, int attackDamageModifier, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamageModifier, attackSpeed, properties);
    }

    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        // The name is lowercased before the check, so "Deepslate" in any letter case matches;
        // every other block keeps the tier's normal speed from the parent.
        if (state.m_60713_(Blocks.f_152550_) || state.m_60734_().m_49954_().getString().toLowerCase().contains("deepslate")) {
            return 1000f;
        }
        return super.m_8102_(stack, state);
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Ores and the mod's cupid ore go to the parent; every other block returns true without
        // it, skipping whatever the parent does there.
        if (state.m_204336_(Tags.Blocks.ORES) || state.m_60713_(ModBlocks.CUPID_ORE.get())) {
            return super.m_6813_(stack, level, state, pos, miner);
        }
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);
        // Added after the parent's lines, so it shows below them.
        tooltipComponents.add(Component.m_237113_("Slate Breaker I").m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
