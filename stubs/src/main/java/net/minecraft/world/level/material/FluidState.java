// Stand-in for Minecraft 1.20.1 (net.minecraft): only the members this mod uses.
package net.minecraft.world.level.material;

import javax.annotation.Nullable;
import net.minecraft.tags.TagKey;

public class FluidState {
    @Nullable
    private final Fluid fluid;

    public FluidState(@Nullable Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid != null && fluid.tags().contains(tag);
    }

    public boolean m_76178_() {
        return fluid == null;
    }
}
