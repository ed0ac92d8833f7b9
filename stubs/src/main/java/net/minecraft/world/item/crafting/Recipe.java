// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /**
     * Gives null in this stub; the game's default gives an empty list.
     */
    default NonNullList<Ingredient> m_7527_() {
        return null;
    }
    default ItemStack m_8043_(RegistryAccess p0) {
        return null;
    }
}
