// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILTIN = new RegistryAccess() {
    };

    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        return ForgeRegistries.byKey(key);
    }
}
