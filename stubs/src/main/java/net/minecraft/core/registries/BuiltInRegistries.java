// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core.registries;

import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    /**
     * These fields simply cast Forge's registries, while the game keeps its own registry objects.
     */
    public static final Registry<MobEffect> f_256974_ = (Registry<MobEffect>) ForgeRegistries.MOB_EFFECTS;
    public static final DefaultedRegistry<Item> f_257033_ = (DefaultedRegistry<Item>) ForgeRegistries.ITEMS;
}
