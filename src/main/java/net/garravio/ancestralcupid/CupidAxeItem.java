/*
 * Axe item that passes tier, float damage modifier, attack speed and properties unchanged to
 * AxeItem, adding nothing else.
 */
package net.garravio.ancestralcupid;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Tier;

public class CupidAxeItem extends AxeItem {
    public CupidAxeItem(Tier tier, float attackDamageModifier, float attackSpeed, Properties properties) {
        super(tier, attackDamageModifier, attackSpeed, properties);
    }
}
