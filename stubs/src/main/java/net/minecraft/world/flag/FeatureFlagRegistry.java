// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.flag;

import java.util.LinkedHashSet;
import java.util.List;

/** The known feature flags, by name. */
public class FeatureFlagRegistry {
    private final List<String> names;

    public FeatureFlagRegistry(List<String> names) {
        this.names = List.copyOf(names);
    }

    /** Every flag this registry knows. */
    public FeatureFlagSet m_247355_() {
        return new FeatureFlagSet(new LinkedHashSet<>(names));
    }
}
