/*
 * Plain item that hands its properties to Item, nothing more.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;

public class NightmareAshItem extends Item {
    public NightmareAshItem(Properties properties) {
        super(properties);
    }
}
