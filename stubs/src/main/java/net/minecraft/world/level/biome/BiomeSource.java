// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.Holder;

/** The biomes a dimension can hold: a plain set that a run fills. */
public class BiomeSource {
    private final Set<Holder<Biome>> possibleBiomes = new LinkedHashSet<>();

    public Set<Holder<Biome>> m_207840_() {
        return possibleBiomes;
    }
}
