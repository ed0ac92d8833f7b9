package net.garravio.ancestralcupid;

import net.minecraft.world.item.ArmorMaterial;

/**
 * Armor material of the cupid armor set.
 */
public enum ModArmorMaterials implements ArmorMaterial {
    /**
     * The only constant, shared by every piece of the cupid armor set.
     */
    CUPID
}
