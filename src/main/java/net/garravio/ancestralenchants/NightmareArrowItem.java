/*
 * Item whose carried count, totalled by NightmareArrowHandler, caps how many extra targets a bow
 * or crossbow hit reaches.
 */
package net.garravio.ancestralenchants;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class NightmareArrowItem extends Item {

    /**
     * Applies m_41487_(64) and m_41497_(Rarity.EPIC) itself, whatever Properties the registration
     * passes.
     */
    public NightmareArrowItem(Properties properties) {
        super(properties.m_41487_(64).m_41497_(Rarity.EPIC));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // This is this stack's size only, while the handler totals every stack, so the two match
        // only with one stack carried. The 15 in the text mirrors CHAIN_RADIUS.
        int count = stack.m_41613_();
        tooltip.add(Component.m_237113_("Every carried arrow adds 1 chain target.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("When you shoot an enemy with a Bow or Crossbow, the nearest " + count + " enemies take the same damage.").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Chain damage is dealt within a 15-block radius.").m_130940_(ChatFormatting.AQUA));
    }

}
