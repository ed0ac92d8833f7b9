// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.alchemy;

import javax.annotation.Nullable;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    public static ItemStack m_43549_(ItemStack stack, Potion potion) {
        stack.m_41784_().m_128359_("Potion", "minecraft:" + potion.getName());
        return stack;
    }

    /** The stack's potion, read from its "Potion" tag. */
    @Nullable
    public static Potion getPotion(ItemStack stack) {
        // Gives null where Minecraft gives the empty potion.
        return stack.m_41783_() == null ? null : Potions.byName(stack.m_41783_().m_128461_("Potion"));
    }
}
