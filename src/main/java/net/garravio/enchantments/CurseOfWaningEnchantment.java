package net.garravio.enchantments;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;

/**
 * A curse for armor and tools; Blessing Grease strips it, and the random enchantment rolls skip it.
 */
public class CurseOfWaningEnchantment extends Enchantment {
    public CurseOfWaningEnchantment() {
        // EquipmentSlot.values() lets it apply in every slot, hands and armor alike.
        super(Enchantment.Rarity.RARE, EnchantmentCategory.BREAKABLE, EquipmentSlot.values());
    }

    @Override
    public boolean m_6589_() {
        return true;
    }
}
