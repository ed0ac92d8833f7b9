// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.flag;

import java.util.List;

public class FeatureFlags {
    /** The game's feature flags: vanilla and the experimental bundle and trade_rebalance packs. */
    public static final FeatureFlagRegistry f_244280_ = new FeatureFlagRegistry(List.of("minecraft:vanilla", "minecraft:bundle", "minecraft:trade_rebalance"));
}
