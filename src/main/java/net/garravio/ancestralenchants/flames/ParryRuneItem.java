/*
 * Defines the offhand rune item's fixed properties and tooltip, and holds the tick constants that
 * ParryRuneHandler reads when a parry starts the item cooldown, the ready-chime tick and the
 * retribution window.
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

/**
 * Ancient Rune of Parry (Flames of My Eternity).
 *
 * The parry effect (reflect melee damage, with a retribution window) lives in
 * {@link ParryRuneHandler}; this class defines the item's properties and tooltip.
 */
public class ParryRuneItem extends Item {

    /**
     * At 20 ticks per second, 70 ticks is the 3.5s the tooltip quotes; the tooltip text is written
     * out by hand, so change both together.
     */
    public static final int PARRY_COOLDOWN_TICKS = 70;
    /**
     * The window end is stored as the parry tick plus 40 (2s); a hit on the attacker after that
     * tick clears the window instead of repeating the damage.
     */
    public static final int RETRIBUTION_WINDOW_TICKS = 40;
    /**
     * ParryRuneHandler spends one point of this per successful parry.
     */
    public static final int MAX_DURABILITY = 75;
    public ParryRuneItem(Item.Properties properties) {
        super(properties.m_41487_(1).m_41503_(MAX_DURABILITY).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("◆ While in your offhand, melee attacks against you are deflected -")
            .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("  the damage returns to the attacker in full.")
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("  Parry again after 3.5s - a chime rings when ready.")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("  After a parry, strike the attacker within 2s to repeat the deflected damage.")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }

}
