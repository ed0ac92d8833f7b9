/*
 * Defines the mining tiers for the cupid tools and the Snowy Spade as shared constants, each a
 * ForgeTier with its stats and a repair ingredient.
 */
package net.garravio.ancestralcupid;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.common.ForgeTier;
import net.garravio.ancestralenchants.Moditems;

public class ModTiers {
    // Tier: level, durability, mining speed, attack damage bonus, enchantability, required tool tag, repair ingredient
    public static final Tier CUPID_PICKAXE = new ForgeTier(4, 3000, 9f, 1f, 25,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Moditems.CUPID_INGOT.get()));
    /**
     * The five cupid tiers share level 4, 3000 durability, enchantability 25, tag and repair
     * ingredient; only mining speed and attack bonus differ, here 1.5 and 4 against the pickaxe's
     * 9 and 1.
     */
    public static final Tier CUPID_SWORD = new ForgeTier(4, 3000, 1.5f, 4f, 25,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Moditems.CUPID_INGOT.get()));
    public static final Tier CUPID_AXE = new ForgeTier(4, 3000, 6f, 1f, 25,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Moditems.CUPID_INGOT.get()));
    /**
     * Identical to CUPID_AXE and CUPID_HOE (speed 6, bonus 1).
     */
    public static final Tier CUPID_SHOVEL = new ForgeTier(4, 3000, 6f, 1f, 25,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Moditems.CUPID_INGOT.get()));
    /**
     * The ingredient lambda defers the Moditems.CUPID_INGOT.get() call until the ingredient is
     * first needed.
     */
    public static final Tier CUPID_HOE = new ForgeTier(4, 3000, 6f, 1f, 25,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Moditems.CUPID_INGOT.get()));

    /**
     * A lower tier than the cupid ones: level 3, 1561 durability, speed 8, bonus 3, enchantability
     * 10, repaired with Items.f_42415_.
     */
    public static final Tier SNOWY_SPADE = new ForgeTier(3, 1561, 8.0f, 3f, 10,
            BlockTags.f_144284_,
            () -> Ingredient.m_43929_(Items.f_42415_));
}
