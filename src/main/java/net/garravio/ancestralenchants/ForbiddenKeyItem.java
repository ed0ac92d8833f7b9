/*
 * Defines the horn item and the constants that drive the aura: the search radius, the linger ticks
 * per extra horn, and the horn counts for each weakness level. The constructor passes 64 and epic
 * rarity into the item's properties.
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

public class ForbiddenKeyItem extends Item {
    public static final double AURA_RADIUS = 8.0;
    /**
     * 20 ticks per horn past the first, which matches the handler's lingerSeconds multiplier.
     */
    public static final int LINGER_DURATION_PER_EXTRA_HORN_TICKS = 20;
    public static final int WEAKNESS_THRESHOLD_HORNS = 3;
    /**
     * At 10 horns the weakness amplifier rises from 0 to 1.
     */
    public static final int WEAKNESS_II_THRESHOLD_HORNS = 10;

    public ForbiddenKeyItem(Properties properties) {
        super(properties
                .m_41487_(64)
                .m_41497_(Rarity.EPIC));
    }

    /**
     * The two custom lines are added before the super call, so they come ahead of anything the
     * parent appends.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Forbidden Enchant that exudes a crippling aura specifically to full-health enemies.").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Its effects grow when more are stacked.").m_130940_(ChatFormatting.DARK_PURPLE));
        super.m_7373_(stack, level, tooltip, flag);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

}
