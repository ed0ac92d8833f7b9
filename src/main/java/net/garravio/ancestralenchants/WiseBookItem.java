/*
 * Defines the Wise Book, a single-stack item whose tooltip shows how many of its MAX_USES reward
 * uses remain. The count it reads under NBT_PROGRESS is the one WiseBookChestHandler raises after
 * each placed reward.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class WiseBookItem extends Item {

    /**
     * WiseBookChestHandler raises the value under this key after each successful placement.
     */
    public static final String NBT_PROGRESS = "StructureChestsOpened";
    public static final int MAX_USES = 10;

    public WiseBookItem(Properties properties) {
        // A stack size of 1 gives every book its own count and opened-position list.
        super(properties.m_41487_(1));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.m_7373_(stack, level, tooltipComponents, isAdvanced);

        CompoundTag tag = stack.m_41784_();
        int uses = tag.m_128451_(NBT_PROGRESS);
        // Remaining is MAX_USES minus the stored count: 7 stored gives 3 remaining, and at 10 or
        // more the book shows as dormant.
        int remaining = MAX_USES - uses;

        tooltipComponents.add(Component.m_237113_("Wise Book").m_130940_(ChatFormatting.GOLD));

        if (remaining > 0) {
            tooltipComponents.add(Component.m_237113_("Active - Seeks Knowledge").m_130940_(ChatFormatting.GREEN));
            tooltipComponents.add(Component.m_237113_("Remaining Manifestations: " + remaining).m_130940_(ChatFormatting.BLUE));
            tooltipComponents.add(Component.m_237113_("Reveals Ancestral Books in structure chests with a chance to unlock a chalice of blessings.").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        } else {
            tooltipComponents.add(Component.m_237113_("Dormant - Knowledge Exhausted").m_130940_(ChatFormatting.RED));
        }
    }
}
