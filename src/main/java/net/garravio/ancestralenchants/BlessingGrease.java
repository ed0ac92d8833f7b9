/*
 * Defines an item whose only custom behaviour here is its tooltip; the constructor passes
 * properties through unchanged.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class BlessingGrease extends Item {
    public BlessingGrease(Properties properties) {
        super(properties);
    }

    /**
     * Appends the same three lines in order whatever the stack, level or flag; the level may be
     * null.
     */
    @Override
    public void m_7373_(ItemStack pStack, @Nullable Level pLevel, List<Component> pTooltipComponents,
                        TooltipFlag pIsAdvanced) {
        pTooltipComponents.add(Component.m_237113_("Apply in an anvil to cleanse curses from gear.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        pTooltipComponents.add(Component.m_237113_("Removes all curse enchantments only; normal enchants are preserved.")
                .m_130940_(ChatFormatting.GRAY));
        pTooltipComponents.add(Component.m_237113_("Consumed on use.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
