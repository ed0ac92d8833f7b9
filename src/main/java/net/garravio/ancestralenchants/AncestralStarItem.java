/*
 * Item type that returns true from its glint hook for every stack, so each one always shows it.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AncestralStarItem extends Item {

    public AncestralStarItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // makes the item glint
    }
}
