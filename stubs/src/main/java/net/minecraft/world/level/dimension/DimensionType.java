// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.dimension;

public class DimensionType {
    private final boolean hasCeiling;

    public DimensionType(boolean hasCeiling) {
        this.hasCeiling = hasCeiling;
    }

    public boolean f_63856_() {
        return hasCeiling;
    }
}
