/*
 * Plain item: properties go to Item and no behavior is added.
 */
package net.garravio.ancestralenchants;

import net.minecraft.world.item.Item;

public class OmenShardItem extends Item {
    public OmenShardItem(Properties properties) {
        super(properties);
    }
}
