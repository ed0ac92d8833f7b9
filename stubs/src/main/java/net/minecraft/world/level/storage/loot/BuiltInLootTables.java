// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_230876_ = new ResourceLocation("minecraft:chests/ancient_city");
    public static final ResourceLocation f_78741_ = new ResourceLocation("minecraft:chests/end_city_treasure");
}
