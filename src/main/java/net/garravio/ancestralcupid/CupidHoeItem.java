/*
 * Hoe item that passes tier, an int damage modifier, attack speed and properties unchanged to
 * HoeItem.
 */
package net.garravio.ancestralcupid;

import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Tier;

public class CupidHoeItem extends HoeItem {
    public CupidHoeItem(Tier tier, int attackDamageModifier, float attackSpeed, Properties properties) {
        super(tier, attackDamageModifier, attackSpeed, properties);
    }
}
