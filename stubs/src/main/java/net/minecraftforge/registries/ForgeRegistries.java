// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.registries;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.loot.IGlobalLootModifier;

public class ForgeRegistries {
    /** Every registry, in the order the loader fires their RegisterEvents. */
    public static final List<ForgeRegistry<?>> ALL = new ArrayList<>();

    public static final IForgeRegistry<Block> BLOCKS = make("block", "air");
    public static final IForgeRegistry<Item> ITEMS = make(Registries.f_256913_, "air");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = make("mob_effect", null);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = make("enchantment", null);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type", "pig");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make("block_entity_type", null);
    public static final IForgeRegistry<MenuType<?>> MENU_TYPES = make("menu", null);
    public static final IForgeRegistry<CreativeModeTab> CREATIVE_MODE_TABS = make(Registries.f_279569_, null);
    public static final IForgeRegistry<Structure> STRUCTURES = make(Registries.f_256944_, null);
    /**
     * Forge declares this field as a Supplier of the registry, built later; here it is a plain
     * registry made at class load.
     */
    public static final IForgeRegistry<Codec<? extends IGlobalLootModifier>> GLOBAL_LOOT_MODIFIER_SERIALIZERS = make(Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, null);

    private static <T> IForgeRegistry<T> make(String name, String defaultKey) {
        return make(ResourceKey.m_135788_(new ResourceLocation(name)), defaultKey);
    }

    private static <T> IForgeRegistry<T> make(ResourceKey<Registry<T>> key, String defaultKey) {
        ForgeRegistry<T> registry = new ForgeRegistry<>(key, defaultKey == null ? null : new ResourceLocation(defaultKey));
        ALL.add(registry);
        return registry;
    }

    public static <T> ForgeRegistry<T> byKey(ResourceKey<? extends Registry<?>> key) {
        for (ForgeRegistry<?> registry : ALL) {
            if (registry.getRegistryKey().equals(key)) {
                return (ForgeRegistry<T>) registry;
            }
        }
        throw new IllegalStateException("Missing registry: " + key);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<Codec<? extends IGlobalLootModifier>>> GLOBAL_LOOT_MODIFIER_SERIALIZERS =
                ResourceKey.m_135788_(new ResourceLocation("forge", "global_loot_modifier_serializers"));
    }
}
