/*
 * Plain item class that only passes 64 and Rarity.EPIC into its properties.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public class RawCupidItem extends Item {
    public RawCupidItem(Properties properties) {
        super(properties.m_41487_(64).m_41497_(Rarity.EPIC));
    }
}
