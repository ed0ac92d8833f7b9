// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Tags {
    private static <T> TagKey<T> forge(String registry, String path) {
        return TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation(registry)), new ResourceLocation("forge", path));
    }

    public static class Blocks {
        public static final TagKey<Block> ORES = forge("block", "ores");
    }

    public static class Items {
        public static final TagKey<Item> ORES = forge("item", "ores");
        public static final TagKey<Item> RAW_MATERIALS = forge("item", "raw_materials");
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = forge("entity_type", "bosses");
    }
}
