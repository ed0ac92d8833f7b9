/*
 * Defines a lapis item and an anvil hook that turns an enchanted book holding exactly one
 * enchantment into an ancestral book fixed at level 1. The nested handler receives every anvil
 * update, finds the lapis in either slot, validates the other slot as the book, then writes the
 * enchantment's registry key and level 1 into the output's tag under AncestralBookItem's keys, at
 * a cost of 1.
 */
package net.garravio.ancestralenchants;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class UncannyLapisItem extends Item {
    public UncannyLapisItem(Properties properties) {
        super(properties.m_41487_(64));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever its contents.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Used in an anvil with an Enchanted Book.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Converts it into an Ancestral Book.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Forces the enchantment to Level 1.")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Requires the book to have exactly one enchantment.")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Mod.EventBusSubscriber(modid = "ancestralenchants", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class UncannyLapisAnvilHandler {
        @SubscribeEvent
        public static void onAnvilUpdate(AnvilUpdateEvent event) {
            ItemStack left = event.getLeft();
            ItemStack right = event.getRight();

            ItemStack lapis = ItemStack.f_41583_;
            ItemStack book = ItemStack.f_41583_;

            // The lapis can go in either anvil slot; the other slot is then treated as the book. In
            // the left slot only a single lapis counts, since the anvil empties that slot whole.
            if (left.m_41720_() instanceof UncannyLapisItem && left.m_41613_() == 1) {
                lapis = left;
                book = right;
            } else if (right.m_41720_() instanceof UncannyLapisItem) {
                lapis = right;
                book = left;
            } else {
                return;
            }

            // Covers an empty slot opposite the lapis, such as a lapis on the right with nothing
            // on the left.
            if (lapis.m_41619_() || book.m_41619_()) {
                return;
            }

            // Two lapis, with the left at count 1, fail here because the right lapis is taken as
            // the book.
            if (!book.m_150930_(Items.f_42690_)) {
                return;
            }

            Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(book);
            // Books with no enchantment or with two or more are left for normal anvil handling.
            if (enchants.size() != 1) {
                return;
            }

            // The stored level is discarded: a level-4 book gives the same output as a level-1
            // book.
            Enchantment ench = enchants.keySet().iterator().next();

            ItemStack output = new ItemStack(Moditems.ANCESTRAL_BOOK.get());
            // The enchantment is stored as its registry key string, which the ancestral book reads
            // back under NBT_ENCHANT.
            output.m_41784_().m_128359_(AncestralBookItem.NBT_ENCHANT, ForgeRegistries.ENCHANTMENTS.getKey(ench).toString());
            output.m_41784_().m_128405_(AncestralBookItem.NBT_LEVEL, 1);

            event.setOutput(output);
            event.setCost(1);
            // Under Forge's anvil event the material cost is how many items leave the right slot,
            // so a lapis stack there loses one.
            event.setMaterialCost(1);
        }
    }
}
