/*
 * Plain item: it passes its properties to Item and adds nothing.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;

public class MoonlitRoseItem extends Item {
    public MoonlitRoseItem(Properties properties) {
        super(properties);
    }
}
