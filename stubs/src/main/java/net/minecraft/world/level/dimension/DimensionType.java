// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.dimension;

public class DimensionType {
    private final boolean hasSkyLight;

    public DimensionType(boolean hasSkyLight) {
        this.hasSkyLight = hasSkyLight;
    }

    public boolean f_63855_() {
        return hasSkyLight;
    }
}
