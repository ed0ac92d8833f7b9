/*
 * An item that keeps enchantments in its own Enchantments NBT list and shows them in its tooltip.
 * It also provides static checks for whether a flame holds that list, and a helper that removes
 * the list from any stack.
 */
package net.garravio.ancestralenchants.flames;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class NightmareFlameItem extends Item {

    public NightmareFlameItem(Properties properties) {
        super(properties.m_41487_(1).m_41497_(Rarity.RARE));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every flame, whatever it holds.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A living flame that remembers enchantments.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Use in an anvil to imprint or transfer enchantments.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("The flame and the gear are both conserved.").m_130940_(ChatFormatting.DARK_GRAY));

        // The key's presence and its contents are checked separately, so a present but empty list
        // still shows the "No enchantments inscribed" line.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("Enchantments")) {
            Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
            if (!enchants.isEmpty()) {
                tooltip.add(Component.m_237113_("Inscribed enchantments:").m_130940_(ChatFormatting.DARK_AQUA));
                enchants.forEach((ench, lvl) ->
                        tooltip.add(ench.m_44700_(lvl).m_6881_().m_130940_(ChatFormatting.AQUA)));
            } else {
                tooltip.add(Component.m_237113_("No enchantments inscribed.").m_130940_(ChatFormatting.DARK_GRAY));
            }
        } else {
            tooltip.add(Component.m_237113_("No enchantments inscribed.").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /**
     * This check and hasStoredEnchants look only at whether the key exists, so a flame whose
     * Enchantments list is present but empty counts as having stored enchantments.
     */
    public static boolean isEmptyFlame(ItemStack stack) {
        return stack.m_41720_() instanceof NightmareFlameItem
                && (!stack.m_41782_() || !stack.m_41783_().m_128441_("Enchantments"));
    }

    public static boolean hasStoredEnchants(ItemStack stack) {
        return stack.m_41720_() instanceof NightmareFlameItem
                && stack.m_41782_()
                && stack.m_41783_().m_128441_("Enchantments");
    }

    /**
     * Works on any stack, not only on flames, and does nothing when the stack has no tag.
     */
    public static void clearEnchants(ItemStack gear) {
        CompoundTag tag = gear.m_41783_();
        if (tag != null) {
            tag.m_128473_("Enchantments");
        }
    }
}
