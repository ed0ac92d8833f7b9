/*
 * Defines an item whose constructor adds a fixed 1 and Rarity.RARE to the given properties. Its
 * boolean override returns true for every stack, and its tooltip adds two fixed lines describing
 * an anvil use.
 */
package net.garravio.ancestralenchants.flames;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CrimsonFlameItem extends Item {
    public CrimsonFlameItem(Properties properties) {
        super(properties.m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Unconditional, unlike the ring's version, which depends on its tag.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("An anvil catalyst that hones enchantments.")
            .m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("Combine with gear in an anvil to safely raise all its enchantments by one level, preserving the gear.")
            .m_130940_(ChatFormatting.GRAY));
    }
}
