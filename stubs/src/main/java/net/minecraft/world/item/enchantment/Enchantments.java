// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class Enchantments {
    public static final Enchantment f_44956_ = register("impaling", 5, false, EnchantmentCategory.TRIDENT);
    public static final Enchantment f_44962_ = register("mending", 1, true, EnchantmentCategory.BREAKABLE);
    public static final Enchantment f_44965_ = register("protection", 4, false, EnchantmentCategory.ARMOR);
    /**
     * Uses ARMOR, so the table offers thorns on any armour piece; the game's table keeps it to
     * chestplates.
     */
    public static final Enchantment f_44972_ = register("thorns", 3, false, EnchantmentCategory.ARMOR);
    public static final Enchantment f_44977_ = register("sharpness", 5, false, EnchantmentCategory.WEAPON);
    public static final Enchantment f_44984_ = register("efficiency", 5, false, EnchantmentCategory.DIGGER);
    public static final Enchantment f_44986_ = register("unbreaking", 3, false, EnchantmentCategory.BREAKABLE);

    /** A vanilla enchantment with its maximum level; treasure ones (mending) are not discoverable at the table. */
    private static Enchantment register(String id, int maxLevel, boolean treasure, EnchantmentCategory category) {
        // All COMMON here, unlike the game's varied rarities.
        Enchantment enchantment = new Enchantment(Enchantment.Rarity.COMMON, category, EquipmentSlot.values()) {
            @Override
            public int m_6586_() {
                return maxLevel;
            }

            @Override
            public boolean canApplyAtEnchantingTable(net.minecraft.world.item.ItemStack stack) {
                return !treasure && super.canApplyAtEnchantingTable(stack);
            }
        };
        return ((ForgeRegistry<Enchantment>) ForgeRegistries.ENCHANTMENTS).register(new ResourceLocation(id), enchantment);
    }
}
