/*
 * Item type whose two overridden boolean hooks both return true for every stack, one of them
 * giving the glint.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AncestralQuartzItem extends Item {
    public AncestralQuartzItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean m_41475_() {
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // makes the item glint
    }
}
