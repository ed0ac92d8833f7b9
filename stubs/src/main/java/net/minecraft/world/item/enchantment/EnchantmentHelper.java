// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public class EnchantmentHelper {
    public static CompoundTag storeEnchantment(ResourceLocation id, int level) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id.toString());
        // Written as an int; the game writes lvl as a short.
        tag.m_128405_("lvl", level);
        return tag;
    }

    public static int m_182438_(CompoundTag tag) {
        return Math.max(0, Math.min(255, tag.m_128451_("lvl")));
    }

    @Nullable
    public static ResourceLocation m_182446_(CompoundTag tag) {
        return ResourceLocation.m_135820_(tag.m_128461_("id"));
    }

    /**
     * Picks one enchantment that fits the item (a book takes any) and that the enchanting table offers,
     * at a level that grows with the given level; treasure ones only when allowed.
     */
    public static ItemStack m_220292_(RandomSource random, ItemStack stack, int level, boolean allowTreasure) {
        boolean book = stack.m_150930_(Items.f_42517_);
        List<Enchantment> options = new ArrayList<>();
        for (Enchantment e : ForgeRegistries.ENCHANTMENTS.getValues()) {
            if (e.m_6592_() && (allowTreasure || !e.m_6589_()) && (book || e.canApplyAtEnchantingTable(stack))) {
                options.add(e);
            }
        }
        ItemStack result = book ? new ItemStack(Items.f_42690_) : stack;
        if (options.isEmpty()) {
            return result;
        }
        // One enchantment picked uniformly, ignoring rarity weights, item enchantability and
        // compatibility, where the game can add several.
        Enchantment chosen = options.get(random.m_188503_(options.size()));
        int chosenLevel = Math.max(1, Math.min(chosen.m_6586_(), 1 + level * chosen.m_6586_() / 30));
        if (book) {
            EnchantedBookItem.m_41153_(result, new EnchantmentInstance(chosen, chosenLevel));
        } else {
            result.m_41663_(chosen, chosenLevel);
        }
        return result;
    }

    /** Sharpness adds 0.5 per level plus 0.5, whatever the mob. */
    public static float m_44833_(ItemStack stack, MobType mobType) {
        int level = m_44831_(stack).getOrDefault(Enchantments.f_44977_, 0);
        return level > 0 ? 0.5F * level + 0.5F : 0.0F;
    }

    /** Enchanted books keep theirs under StoredEnchantments, every other item under Enchantments. */
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        ListTag list = stack.m_150930_(Items.f_42690_) ? EnchantedBookItem.m_41163_(stack)
                : stack.m_41783_() == null ? new ListTag() : stack.m_41783_().m_128437_("Enchantments", 10);
        Map<Enchantment, Integer> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(m_182446_(entry));
            if (e != null) {
                map.put(e, m_182438_(entry));
            }
        }
        return map;
    }

    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        enchantments.forEach((e, level) -> {
            // Levels of 0 or less are dropped here; the game writes every non-null entry.
            if (e != null && level > 0) {
                list.add(storeEnchantment(ForgeRegistries.ENCHANTMENTS.getKey(e), level));
            }
        });
        // A book's StoredEnchantments is replaced whole; the game merges into it and keeps the
        // higher level of each.
        String key = stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
        if (list.isEmpty()) {
            stack.m_41749_(key);
        } else {
            stack.m_41784_().m_128365_(key, list);
        }
    }
}
