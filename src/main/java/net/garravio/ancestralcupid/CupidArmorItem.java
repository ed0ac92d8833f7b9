/*
 * Armor item that hands material, type and properties straight to ArmorItem and adds no behavior
 * of its own.
 */
package net.garravio.ancestralcupid;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;

public class CupidArmorItem extends ArmorItem {
    public CupidArmorItem(ArmorMaterial material, ArmorItem.Type type, Properties properties) {
        super(material, type, properties);
    }
}
