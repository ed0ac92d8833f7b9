// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.flag;

import java.util.LinkedHashSet;
import java.util.Set;

/** A plain set of feature flag names. */
public class FeatureFlagSet {
    private final Set<String> flags;

    public FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(new LinkedHashSet<>(flags));
    }
}
