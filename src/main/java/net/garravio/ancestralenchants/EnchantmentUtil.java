package net.garravio.ancestralenchants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentUtil {

    /** Returns every registered enchantment that is not a curse and is discoverable. */
    public static List<Enchantment> getEligibleEnchantments() {
        List<Enchantment> out = new ArrayList<>();
        for (Enchantment ench : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if (ench.m_6589_()) continue; // isCurse()
            if (!ench.m_6592_()) continue; // isDiscoverable()
            out.add(ench);
        }
        return out;
    }

    public static Enchantment getRandomEligibleEnchantment(RandomSource random) {
        List<Enchantment> list = getEligibleEnchantments();
        // Fallback keeps callers from getting null or indexing an empty list when every
        // enchantment was filtered out.
        if (list.isEmpty()) return Enchantments.f_44986_;
        return list.get(random.m_188503_(list.size()));
    }

    public enum EnchantUpgradeType { QUARTZ, STAR, CRYSTAL }

    /**
     * Returns which upgrade particle type corresponds to an enchantment based on its max level.
     * Max level 1 → Crystal, 2–3 → Star, everything else → Quartz.
     */
    public static EnchantUpgradeType getUpgradeType(Enchantment ench) {
        int max = ench.m_6586_();
        if (max == 1) return EnchantUpgradeType.CRYSTAL;
        if (max == 2 || max == 3) return EnchantUpgradeType.STAR;
        // Any max level of 0 or of 4 and above falls through to QUARTZ, so only exactly 1, 2 and 3
        // get the other types.
        return EnchantUpgradeType.QUARTZ;
    }

    /**
     * Returns the particle level cost for upgrading an enchantment to the given next level.
     * Quartz:  cost = 2 + nextLevel
     * Star:    cost = nextLevel
     * Crystal: flat → 1
     * Other:        → 1
     */
    public static int getUpgradeCost(EnchantUpgradeType type, int nextLevel) {
        // Example: Quartz upgrading to level 4 costs 2 + 4 = 6; Star to level 3 costs 3.
        if (type == EnchantUpgradeType.QUARTZ)  return 2 + nextLevel;
        if (type == EnchantUpgradeType.STAR)    return nextLevel;
        if (type == EnchantUpgradeType.CRYSTAL) return 1;
        // Unreachable for the three enum values; kept so a null type still yields a cost of 1.
        return 1;
    }

}
