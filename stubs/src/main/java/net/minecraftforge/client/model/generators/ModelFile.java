// Stand-in for Forge 47 (net.minecraftforge): only the members this mod uses.
package net.minecraftforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

/** A model named by its location (e.g. ancestralenchants:block/cupid_ore). */
public abstract class ModelFile {
    protected final ResourceLocation location;

    protected ModelFile(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** A model referred to by location alone, without checking that it exists. */
    public static class UncheckedModelFile extends ModelFile {
        public UncheckedModelFile(ResourceLocation location) {
            super(location);
        }
    }
}
