/*
 * An item type whose only changes to Item are two overrides that return true: one that marks it as
 * fire resistant and one that always shows the enchantment glint.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class AncestralCrystalItem extends Item {
    public AncestralCrystalItem(Properties props) {
        super(props);
    }

    @Override
    public boolean m_41475_() {
        return true; // Fire resistant
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true; // Use enchantment glint effect
    }
}
