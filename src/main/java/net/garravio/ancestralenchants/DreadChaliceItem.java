/*
 * Defines an item whose tooltip describes its carried-kill effects and shows a kills-remaining
 * counter colored by how few are left. The constructor chains the given properties with fixed
 * values, MAX_KILLS among them, and the tooltip reads two counts back from the stack to work out
 * the remaining figure.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DreadChaliceItem extends Item
{
    /**
     * Value passed into the properties chain in the constructor. The tooltip reads its maximum
     * from the stack, not from this constant.
     */
    public static final int MAX_KILLS = 125;
    public DreadChaliceItem(Properties props)
    {
        super(props.m_41487_(1).m_41503_(MAX_KILLS).m_41497_(Rarity.EPIC).m_41486_());
    }


    /**
     * Returns true for every stack, whatever its state.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag)
    {
        int maxKills = stack.m_41776_();
        // Remaining is the stack's maximum minus its used count, clamped at 0 so an overused stack
        // never shows a negative number. For example, 125 - 118 = 7.
        int remaining = Math.max(0, maxKills - stack.m_41773_());

        ChatFormatting countColor;
        // The thresholds are inclusive: 10 or fewer is red, 11 to 35 is gold, and 36 or more is
        // light purple. So 7 shows red, 35 gold and 36 light purple.
        if (remaining <= 10)
        {
            countColor = ChatFormatting.RED;
        }
        else if (remaining <= 35)
        {
            countColor = ChatFormatting.GOLD;
        }
        else
        {
            countColor = ChatFormatting.LIGHT_PURPLE;
        }

        tooltip.add(Component.m_237113_("While carried, slain foes drop ritual reagents and are empowered by dread.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Empowered enemies gain Resistance IV, Regeneration III, Strength IV, and no knockback.").m_130940_(ChatFormatting.DARK_RED));
        tooltip.add(Component.m_237113_("Each qualifying kill consumes 1 durability.").m_130940_(ChatFormatting.GOLD));

        // The label and the count are separate components so that only the count takes the
        // threshold color. For example, "Kills Remaining: 7 / 125" shows "7 / 125" in red.
        Component remainingLabel = Component.m_237113_("Kills Remaining: ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                .m_7220_(Component.m_237113_(remaining + " / " + maxKills).m_130940_(countColor));
        tooltip.add(remainingLabel);

        // An empty component acts as a blank separator line before the drop-chance list.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("Drop Chances (Stackable):").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("- Moonlit Rose: 9% (structure areas only, non-spawner mobs)").m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("- Ancestral Star: 30%").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("- Ancestral Shard: 15%").m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
